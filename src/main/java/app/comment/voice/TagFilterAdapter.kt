/*
 * Draws each TagItem as a rounded filter chip from layout_item_type_filter, setting tv_item's text
 * to the item name and coloring it by the item's choosed flag; TagItem's type is not read here.
 * Because styling lives only in convert, toggling choosed needs a rebind of that row before it
 * shows.
 */
package app.comment.voice

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.widget.TextView
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.utils.DimenUtil

class TagFilterAdapter(
    val context: Context
) : BaseQuickAdapter<TagItem, BaseQuickViewHolder>(context, R.layout.layout_item_type_filter) {
    override fun convert(holder: BaseQuickViewHolder?, item: TagItem) {
        holder ?: return
        val itemView = holder.itemView ?: return
        itemView.findViewById<TextView>(ViewIds.tv_item).text = item.name
        // Not chosen: white_daynight fill and color_221f30 text. Every bind sets both properties
        // in either branch, which keeps recycled views from carrying over the previous item's
        // look.
        if (!item.choosed) {
            itemView.findViewById<TextView>(ViewIds.tv_item).background =
                GradientDrawable().apply {
                    cornerRadius = DimenUtil.dp2px(15f).toFloat()
                    // 设置填充色
                    color =
                        ColorStateList.valueOf(
                            itemView.context.resources.getColor(R.color.white_daynight)
                        )
                }
            itemView.findViewById<TextView>(ViewIds.tv_item)
                .setTextColor(itemView.context.resources.getColor(R.color.color_221f30))
        } else {
            itemView.findViewById<TextView>(ViewIds.tv_item).background =
                GradientDrawable().apply {
                    // Chosen: the main_color_purple_694bff fill with white text, drawn on a new 15
                    // dp rounded drawable.
                    cornerRadius = DimenUtil.dp2px(15f).toFloat()
                    // 设置填充色
                    color = ColorStateList.valueOf(
                        itemView.context.resources.getColor(R.color.main_color_purple_694bff)
                    )
                }
            itemView.findViewById<TextView>(ViewIds.tv_item)
                .setTextColor(itemView.context.resources.getColor(R.color.white))
        }
    }
}
