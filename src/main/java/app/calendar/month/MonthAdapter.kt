/*
 * Renders each MonthItem as a month label, filling a string resource with the month number and
 * styling it by the item's selected flag. BaseQuickAdapter calls convert for each bound row.
 */
package app.calendar.month

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

class MonthAdapter(val context: Context) : BaseQuickAdapter<MonthItem, BaseQuickViewHolder>(context
    , R.layout.layout_independent_month) {


    @SuppressLint("StringFormatMatches")
    override fun convert(holder: BaseQuickViewHolder?, item: MonthItem) {
        // A null holder or itemView skips binding entirely, leaving the row as it was.
        holder?.itemView?.also {
            it.findViewById<TextView>(ViewIds.tv_month)
                    .setText(it.context.getString(R.string.month_count, item.month.toString()))

            // Both branches set text color and background, so a recycled view never keeps styling
            // from the previous item it showed.
            if (item.selected) {
                it.findViewById<TextView>(ViewIds.tv_month)
                    .setTextColor(it.context.resources.getColor(R.color.main_color_purple_694bff))
                holder.itemView.setBackgroundResource(R.drawable.bg_694bff_corner)
            } else {
                it.findViewById<TextView>(ViewIds.tv_month)
                    .setTextColor(it.context.resources.getColor(R.color.text_color_9699a1))
                holder.itemView.setBackgroundResource(R.drawable.btn_cancel)
            }


        }


    }

}
