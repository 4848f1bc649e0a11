/*
 * Shows a bottom-sheet confirmation with cancel and confirm buttons, stretched to the full screen
 * width with wrap-content height. Each button dismisses the sheet first and then reports the
 * choice to the stored callback: false for cancel, true for confirm.
 */
package app.ui.dialog2

import android.os.Bundle
import android.view.WindowManager
import android.widget.TextView
import app.ui.base.BaseBottomDialog
import com.pelroza.space.R
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.extension.setOnSingleClickListener

class AcceptBroadcastDialog : BaseBottomDialog() {

    /**
     * Starts as a no-op, so clicks before setResultCallback is called only dismiss the sheet.
     */
    private var resultCallback = { _: Boolean -> }

    override fun getLayoutId(): Int = R.layout.fragment_accept_broadcast

    override fun onViewReady(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(com.valtemex.melody.R.id.tv_cancel).setOnSingleClickListener {
            dismiss()
            getResultCallback().invoke(false)
        }

        requireView().findViewById<TextView>(com.valtemex.melody.R.id.tv_sure).setOnSingleClickListener {
            dismiss()
            getResultCallback().invoke(true)
        }
    }

    override fun setupBottomSheetWindow() {
        super.setupBottomSheetWindow()
        // Skips the resize when there is no dialog or window yet; the super call has still run.
        val window = dialog?.window ?: return
        val params = window.attributes
        params.width = DisplayUtil.getScreenWidth(requireContext())
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = params
    }

    fun getResultCallback(): (Boolean) -> Unit {
        return resultCallback
    }

    fun setResultCallback(g: (Boolean) -> Unit) {
        resultCallback = g
    }
}
