/*
 * Shows a login screen whose tv_login view, on a single click, invokes the onLoginClick callback
 * that the host assigns.
 */
package app.avatar

import android.os.Bundle
import android.widget.TextView
import app.ui.base.BaseFragment
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.utils.extension.setOnSingleClickListener

class AutoLoginFragment : BaseFragment() {
    /**
     * Defaults to a no-op, so taps do nothing until the host replaces it before the view is ready.
     */
    var onLoginClick: () -> Unit = {}

    override fun getLayoutId() = R.layout.fragment_auto_login

    override fun getPageName(): String = TODO("Not yet implemented")

    override fun onViewReady(bundle: Bundle?) {
        requireView().findViewById<TextView>(ViewIds.tv_login).setOnSingleClickListener {
            onLoginClick()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
