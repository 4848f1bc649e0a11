/*
 * Shows a small, non-cancelable progress box in the center of the screen that displays a
 * percentage and keeps the last value in a field. onPreCreateView shapes the window, and
 * updateProgress writes both the label and the field. Dismissing resets the field to zero, so a
 * reused instance starts over.
 */
package app.ui.base

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.TextView
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.utils.DimenUtil

class ProgressDialog : BaseDialogFragment() {

    private var progress = 0

    override fun onViewReady(savedInstanceState: Bundle?) {

    }

    override fun onPreCreateView() {

        isCancelable = false
        // The window is made transparent, untitled and unpadded, and sized to a centered 150 dp
        // square. requestFeature must run before the window's content is set, or the platform
        // throws.
        dialog?.window?.apply {
            setBackgroundDrawableResource(R.drawable.bg_drawable_dialog_transparent)
            requestFeature(Window.FEATURE_NO_TITLE)
            decorView.setPadding(0, 0, 0, 0)
            val layoutParams = attributes
            layoutParams.width = DimenUtil.dp2px(150)
            layoutParams.height = DimenUtil.dp2px(150)
            attributes = layoutParams
            setGravity(Gravity.CENTER)
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_progress
    }

    /**
     * For 42 the label becomes visible and reads "42%". If there is no view yet, only the field
     * changes.
     */
    override fun updateProgress(progress: Int) {
        view?.findViewById<TextView?>(ViewIds.tv_progress)?.visibility = View.VISIBLE
        view?.findViewById<TextView?>(ViewIds.tv_progress)?.text =
            progress.toString() + "%"

        this.progress = progress
    }

    fun getProgress(): Int {
        return progress

    }

    fun getCurrentProgress(): Int {
        return progress

    }

    /**
     * requireView throws if the view does not exist, so call this only while the dialog is
     * showing.
     */
    fun hideDesc() {
        requireView().findViewById<TextView>(ViewIds.tv_desc).visibility = View.GONE
    }

    /**
     * Changes only the stored value and leaves the label as it is.
     */
    fun setProgress(current: Int) {
        this.progress = current
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        // The reset runs after the parent dismiss, so a later show begins at 0.
        progress = 0
    }


}
