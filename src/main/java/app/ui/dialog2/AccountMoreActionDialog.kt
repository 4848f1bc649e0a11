/*
 * Offers a bottom sheet with cancel and log-out actions, sized to wrap its content. Both buttons
 * dismiss with state loss allowed. Only log-out then runs the stored callback, which does nothing
 * until setLogoutCallback supplies one.
 */
package app.ui.dialog2

import android.os.Bundle
import android.view.WindowManager
import android.widget.TextView
import app.ui.base.BaseBottomDialog
import com.pelroza.space.R
import com.valtemex.melody.utils.extension.setOnSingleClickListener

class AccountMoreActionDialog : BaseBottomDialog() {

    private var logoutCallback = {}

    override fun getLayoutId(): Int = R.layout.dialog_account_more_action

    override fun getDialogHeight(): Int = WindowManager.LayoutParams.WRAP_CONTENT

    override fun onViewReady(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(com.valtemex.melody.R.id.tv_cancel).setOnSingleClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(com.valtemex.melody.R.id.tv_logout).setOnSingleClickListener {
            // Dismissal comes before the callback, so the sheet is already closing when the
            // log-out work starts.
            dismissAllowingStateLoss()
            getLogoutCallback().invoke()
        }
    }

    fun getLogoutCallback(): () -> Unit {
        return logoutCallback
    }

    fun setLogoutCallback(g: () -> Unit) {
        logoutCallback = g
    }
}
