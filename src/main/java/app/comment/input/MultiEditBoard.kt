/*
 * Bottom board of four tag actions: add, clear, delete and cancel. Each is a row with an iv_icon
 * and a tv_tag. onViewReady fills each row's icon and label, then routes its tap to one of the
 * callback properties. The add row can be dimmed and made unclickable, or restored.
 */
package app.comment.input

import android.os.Bundle
import android.widget.TextView
import com.google.android.material.imageview.ShapeableImageView
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import app.ui.base.BaseFragment

class MultiEditBoard : BaseFragment() {

    /**
     * All four callbacks are read at tap time, so the host can assign them after the board is
     * shown. Until then they do nothing.
     */
    var onAddTag: () -> Unit = {}
    var onClearTag: () -> Unit = {}
    var onDeleteTag: () -> Unit = {}
    var onCancel: () -> Unit = {}

    override fun getPageName(): String {
        return "MultiEditModeBoard"
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_multi_edit_mode
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        // findCachedView is unwrapped with !!, so each id must exist in the layout. The same holds
        // in the add-row methods, which also need the view to be created.
        val ivIcon: ShapeableImageView = findCachedView(ViewIds.v_add_tag)!!.findViewById(ViewIds.iv_icon)
        val tvTag: TextView = findCachedView(ViewIds.v_add_tag)!!.findViewById(ViewIds.tv_tag)
        ivIcon.setImageResource(R.mipmap.ic_add_tag)
        tvTag.text = getString(R.string.add_tag)

        findCachedView(ViewIds.v_clear_tag)!!.findViewById<ShapeableImageView>(ViewIds.iv_icon).setImageResource(R.mipmap.ic_clear_tag)
        findCachedView(ViewIds.v_clear_tag)!!.findViewById<TextView>(ViewIds.tv_tag).text = getString(R.string.clear_tag)

        findCachedView(ViewIds.v_delete)!!.findViewById<ShapeableImageView>(ViewIds.iv_icon).setImageResource(R.mipmap.ic_delete_tag)
        findCachedView(ViewIds.v_delete)!!.findViewById<TextView>(ViewIds.tv_tag).text = getString(R.string.delete)

        findCachedView(ViewIds.v_cancel)!!.findViewById<ShapeableImageView>(ViewIds.iv_icon).setImageResource(R.mipmap.ic_cancel_tag)
        findCachedView(ViewIds.v_cancel)!!.findViewById<TextView>(ViewIds.tv_tag).text = getString(R.string.cancel)

        // Empty listener so the board itself consumes clicks
        findCachedView(ViewIds.ll_multi_mode)!!.setOnSingleClickListener { }
        findCachedView(ViewIds.v_add_tag)!!.setOnSingleClickListener { onAddTag() }
        findCachedView(ViewIds.v_clear_tag)!!.setOnSingleClickListener { onClearTag() }
        findCachedView(ViewIds.v_delete)!!.setOnSingleClickListener { onDeleteTag() }
        findCachedView(ViewIds.v_cancel)!!.setOnSingleClickListener { onCancel() }

    }

    /**
     * Dims the add row to half alpha and makes it unclickable. The click listener stays attached,
     * and enableAddTag or resetAddTagState restores both.
     */
    fun disableAddTag() {
        findCachedView(ViewIds.v_add_tag)!!.alpha = 0.5f
        findCachedView(ViewIds.v_add_tag)!!.isClickable = false
    }

    fun enableAddTag() {
        findCachedView(ViewIds.v_add_tag)!!.alpha = 1.0f
        findCachedView(ViewIds.v_add_tag)!!.isClickable = true
    }

    /**
     * Does the same as enableAddTag: full alpha and clickable.
     */
    fun resetAddTagState() {
        findCachedView(ViewIds.v_add_tag)!!.alpha = 1.0f
        findCachedView(ViewIds.v_add_tag)!!.isClickable = true
    }

}
