/*
 * Offers a download button and a cancel button, both of which dismiss the dialog. Only the
 * download button also runs the onDownloadClick passed to the constructor, which defaults to doing
 * nothing.
 */
package app.ui.dialog2

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.base.BaseBottomDialog
import com.pelroza.space.R
import com.valtemex.melody.R as MelodyR
import com.valtemex.melody.utils.extension.setOnSingleClickListener

class DownloadDialog(val onDownloadClick: ()->Unit = {}) : BaseBottomDialog() {

    // Read once in onViewReady. False hides the download button, leaving cancel as the only
    // action.
    var downloadVisible = true

    override fun onViewReady(savedInstanceState: Bundle?) {

        val tvConfirm = requireView().findViewById<TextView>(MelodyR.id.tv_download)
        tvConfirm?.setOnSingleClickListener {
            dismiss()
            onDownloadClick()
        }

        val tvCancel = requireView().findViewById<TextView>(MelodyR.id.tv_cancel)
        tvCancel?.setOnSingleClickListener {
            dismiss()
        }
        if (downloadVisible) {
            tvConfirm.visibility = View.VISIBLE
        } else {
            tvConfirm.visibility = View.GONE
        }
    }

    override fun getDialogHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_download
    }
}
