/*
 * Shows a payment-success dialog in a full-screen, transparent, centered window. Tapping the text
 * or the close icon dismisses it. Every close is reported to the caller through onDismissCallback.
 * Unlike the other success dialogs, it does not set cancelability itself.
 */
package app.ui.dialog.paysuccess

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import app.ui.base.BaseBottomDialog
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.extension.setOnSingleClickListener

class ContinuePaySuccessDialog: BaseBottomDialog() {

    /**
     * The default is a no-op. Assign it before the dialog closes, or the dismissal goes
     * unreported.
     */
    var onDismissCallback: () -> Unit = {}

    override fun getLayoutId(): Int = R.layout.dialog_continue_pay_success

    override fun onViewReady(bundle: Bundle?) {
        (findCachedView(ViewIds.tv) as TextView).setOnSingleClickListener {
            dismissAllowingStateLoss()
        }

        (findCachedView(ViewIds.iv_close) as ImageView).setOnSingleClickListener {
            dismissAllowingStateLoss()
        }
    }

    override fun setupBottomSheetWindow() {
        dialog?.window?.apply {
            setBackgroundDrawableResource(R.drawable.bg_drawable_dialog_transparent)
            decorView.setPadding(0,0,0,0)
            val lp = attributes
            // The window takes the full screen size. The transparent background and zero padding
            // leave the layout alone to decide what is visible.
            lp.width = DisplayUtil.getScreenWidth(requireContext())
            lp.height = DisplayUtil.getScreenHeight(requireContext())
            attributes = lp
            setGravity(Gravity.CENTER)
            if (CommonUtil.isNightMode()) {
                setDimAmount(0.8f)
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after super on every close path, whether from a button tap or any other dismissal,
        // so the callback fires once per dismissal.
        onDismissCallback.invoke()
    }
}
