/*
 * Binds each PostTagBean row to its tag name and two image buttons, delete and rename, which pass
 * the tag name and the row's current position to the owner through the two callback properties.
 * swapItems reorders the backing data and animates the move, and TagDragCallback calls it on each
 * drag step.
 */
package app.space.tagdel

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.pelroza.space.R
import com.valtemex.melody.R as MelodyR
import com.valtemex.melody.api.restapi.model.PostTagBean
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import java.util.Collections

class TagDelAdapter(open var context:Context) : BaseQuickAdapter<PostTagBean, BaseQuickViewHolder>(context,R.layout.item_tag_del_info) {

    open var onDeleteClick : (name:String, position:Int) -> Unit = {_, _ ->}
    open var onRenameClick : (name:String, position:Int) -> Unit = {_, _ ->}

    override fun convert(holder: BaseQuickViewHolder?, t: PostTagBean?) {
        t ?: return
        holder?.itemView?.apply {
            val tv = findViewById<TextView>(MelodyR.id.tv_tag)
            tv.text = t.name

            val delView = findViewById<ImageView>(MelodyR.id.iv_del)
            delView.setOnSingleClickListener {
                // layoutPosition is read when the click happens, not when the row is bound, so
                // after drag swaps it gives the row's current place in the list.
                onDeleteClick(
                    t.name,
                    holder.layoutPosition
                )
            }


            val rename = findViewById<ImageView>(MelodyR.id.iv_rename)
            rename.setOnSingleClickListener {
                onRenameClick(
                    t.name,
                    holder.layoutPosition
                )
            }


        }
    }

    /**
     * Both indexes must be valid in data, or Collections.swap throws IndexOutOfBoundsException
     * before any notification.
     */
    fun swapItems(from: Int, to: Int) {
        Collections.swap(data, from, to)   // 关键：先改数据
        notifyItemMoved(from, to)          // 再通知动画
    }


}
