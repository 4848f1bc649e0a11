/*
 * Binds a mixed list of three row kinds for choosing tags: a "no tag" row, a history title row and
 * post tag rows, each with its own layout registered in init. convert picks a binder from the
 * item's type and class. Each binder sets a selection icon or the edit button and wires clicks to
 * one of three caller-assigned callbacks, which default to no-ops. Click handlers are reattached
 * on every bind, so a row reports the item it was last bound to.
 */
package app.space.tagdel

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.api.restapi.model.HistoryTagTitleBean
import com.valtemex.melody.api.restapi.model.NoTagBean
import com.valtemex.melody.api.restapi.model.PostTagBean
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.setOnSingleClickListenerWithAnim
import com.valtemex.melody.weiget.adapter.BaseMultiItemQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity

class TagAdapter(context: Context) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseQuickViewHolder>(context, mutableListOf()) {

    /**
     * convert compares MultiItemEntity.type against these values, and each one is paired with a
     * layout in init.
     */
    companion object {
        const val TYPE_NO_TAG = 0
        const val TYPE_HISTORY_TITLE = 1
        const val TYPE_POST_TAG = 2
    }

    /**
     * The host replaces this; it receives the clicked bean and the row's position.
     */
    var itemClickListener: (PostTagBean, Int) -> Unit = DefaultItemClickAction
    var noTagClickListener: () -> Unit = DefaultNoTagAction
    var editClickListener : () -> Unit = DefaultEditAction

    init {
        addItemType(TYPE_NO_TAG, R.layout.item_layout_no_tag)
        addItemType(TYPE_HISTORY_TITLE, R.layout.item_tag_history_title)
        addItemType(TYPE_POST_TAG, R.layout.item_layout_tag_history_item)
    }

    /**
     * Shows the tag's name and a checked or unchecked icon, chosen from bean.choosed.
     */
    private fun bindPostTag(holder: BaseQuickViewHolder?, bean: PostTagBean) {
        holder?.itemView?.apply {
            findViewById<TextView>(ViewIds.tv_tag_name).text = bean.name
            findViewById<ImageView>(ViewIds.iv_choosed).visibility = View.VISIBLE
            if(bean.choosed){
                findViewById<ImageView>(ViewIds.iv_choosed).setImageResource(R.mipmap.ic_sure_tag)
            }else {
                findViewById<ImageView>(ViewIds.iv_choosed).setImageResource(R.mipmap.ic_unsure_tag)
            }
            findViewById<ConstraintLayout>(ViewIds.cl_content).setOnSingleClickListenerWithAnim {
                // layoutPosition is read when the click happens, not at bind time, so it reflects
                // rows that have shifted since binding.
                itemClickListener(bean, holder.layoutPosition)
            }
        }
    }

    /**
     * The edit area is visible and clickable only when showEdit is true; otherwise GONE hides it
     * and frees its space.
     */
    private fun bindHistoryTitle(holder: BaseQuickViewHolder?, bean: HistoryTagTitleBean) {
        holder?.itemView?.apply {
            if (bean.showEdit){
                findViewById<LinearLayout>(ViewIds.ll_right_edit).setOnSingleClickListener {
                    editClickListener()
                }
                findViewById<LinearLayout>(ViewIds.ll_right_edit).visibility = View.VISIBLE
            }else {
                findViewById<LinearLayout>(ViewIds.ll_right_edit).visibility = View.GONE
            }
        }
    }

    /**
     * Uses the same selection-icon logic as bindPostTag, but a click here passes no bean and no
     * position.
     */
    private fun bindNoTag(holder: BaseQuickViewHolder?, bean: NoTagBean) {
        holder?.itemView?.apply {
            findViewById<ImageView>(ViewIds.iv_checked).visibility = View.VISIBLE
            if(bean.choosed){
                findViewById<ImageView>(ViewIds.iv_checked).setImageResource(R.mipmap.ic_sure_tag)
            }else {
                findViewById<ImageView>(ViewIds.iv_checked).setImageResource(R.mipmap.ic_unsure_tag)
            }
            findViewById<ConstraintLayout>(ViewIds.cl_no_tag).setOnSingleClickListenerWithAnim {
                noTagClickListener()
            }
        }
    }

    override fun convert(holder: BaseQuickViewHolder?, t: MultiItemEntity?) {
        // A null item binds nothing.
        t ?: return
        // An unknown type, or an item whose class does not match its type, binds nothing.
        when (t.type) {
            TYPE_NO_TAG -> if (t is NoTagBean) bindNoTag(holder, t)
            TYPE_HISTORY_TITLE -> if (t is HistoryTagTitleBean) bindHistoryTitle(holder, t)
            TYPE_POST_TAG -> if (t is PostTagBean) bindPostTag(holder, t)
        }
    }

    /**
     * No-op defaults stay in use until the host assigns the listeners.
     */
    private object DefaultItemClickAction : (PostTagBean, Int) -> Unit {
        override fun invoke(p1: PostTagBean, p2: Int) = Unit
    }

    private object DefaultNoTagAction : () -> Unit {
        override fun invoke() = Unit
    }

    private object DefaultEditAction : () -> Unit {
        override fun invoke() = Unit

    }

}
