/*
 * Bottom sheet with one report action that runs onReportClick and then dismisses. It reuses the
 * dialog_close_living layout. setupBottomSheetWindow widens the window to full screen width with
 * wrapped height.
 */
package app.ui.dialog2

import android.os.Bundle
import android.view.WindowManager
import android.widget.TextView
import app.ui.base.BaseBottomDialog
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.extension.setOnSingleClickListener

class ReportDialog(var onReportClick: () -> Unit = {}) : BaseBottomDialog() {
    override fun getLayoutId(): Int {
        return R.layout.dialog_close_living
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(ViewIds.tv_report).setOnSingleClickListener {
            onReportClick()
            dismiss()
        }
    }


    override fun setupBottomSheetWindow() {
        super.setupBottomSheetWindow()
        // This runs after the base setup, so these sizes override it. The block is skipped when
        // there is no dialog or window yet.
        dialog?.window?.let { window ->
            val params = window.attributes
            params.width = DisplayUtil.getScreenWidth(requireContext())
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = params
        }
    }
}
