/*
 * A bottom sheet offering block, report and cancel rows, each closing the sheet after a single
 * click. Callers set the two listeners and the block label's string resource before the view is
 * built, because onViewReady reads them then. Block and report run their listener first, then
 * dismiss.
 */
package app.ui.dialog2

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.base.BaseBottomDialog
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.utils.extension.setOnSingleClickListener

class MoreOptionsDialog : BaseBottomDialog() {
    var blockListener: View.OnClickListener? = null
    var reportListener: View.OnClickListener? = null
    private val views = mutableMapOf<Int, View>()
    /**
     * Read only in onViewReady, so a change after the sheet is shown does not update the label.
     */
    private var blockTextRes: Int = R.string.button_block

    override fun getLayoutId(): Int {
        return R.layout.dialog_more
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        (findCachedView(ViewIds.tv_block) as TextView).setText(blockTextRes)
        (findCachedView(ViewIds.tv_block) as TextView).setOnSingleClickListener {
            blockListener?.onClick(it)
            // State-loss-tolerant dismiss, so a click arriving after the host saved its state does
            // not throw.
            dismissAllowingStateLoss()
        }

        (findCachedView(ViewIds.tv_report) as TextView).setOnSingleClickListener {
            reportListener?.onClick(it)
            dismissAllowingStateLoss()
        }

        (findCachedView(ViewIds.tv_cancel) as TextView).setOnSingleClickListener {
            dismissAllowingStateLoss()
        }
    }

    /**
     * Asks for a WRAP_CONTENT height so the sheet is sized by its rows.
     */
    override fun getDialogHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun setupBottomSheetWindow() {
        super.setupBottomSheetWindow()
        dialog?.window?.let {
            it.setBackgroundDrawableResource(R.drawable.shape_bottom_dialog_12dp)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the cache keeps a recreated view from being handed references into the
        // destroyed one.
        views.clear()
    }

    fun getBlockTextRes(): Int {
        return blockTextRes
    }

    fun setBlockTextRes(blockText: Int) {
        blockTextRes = blockText
    }

    fun setBlockText(textRes: Int) {
        blockTextRes = textRes
    }

    override fun findCachedView(resId: Int): View? {
        return views[resId] ?: view?.findViewById<View>(resId)?.also { views[resId] = it }
    }
}
