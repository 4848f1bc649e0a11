/*
 * Shows each report reason as a list row. convert puts the item's reason text into tv_reason and
 * styles the row by its selected flag: selected rows get the selected background and white text,
 * and other rows get the plain background and the color_c9cacf text color.
 */
package app.report.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.widget.FrameLayout
import android.widget.TextView
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

class ReportReasonAdapter(context:Context) : BaseQuickAdapter<ReportReason, BaseQuickViewHolder>(context, R.layout.item_report_reason) {
    val context = context;

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun convert(holder: BaseQuickViewHolder?, item: ReportReason?) {
        // A null item returns before any view is touched, so a recycled row keeps the text and
        // styling of the item it showed before.
        if (item == null) {
            return
        }

        holder?.let {
            // Inside this block `context` is the item view's context
            with(it.itemView) {
                // Both branches set the background and the text color, so a recycled row never
                // keeps styling from the other state.
                if (item.selected) {
                    findViewById<FrameLayout>(ViewIds.fl_content).background =
                        context.getDrawable(R.drawable.bg_report_item_back_selected)
                    findViewById<TextView>(ViewIds.tv_reason).setTextColor(Color.WHITE)
                } else {
                    findViewById<FrameLayout>(ViewIds.fl_content).background =
                        context.getDrawable(R.drawable.bg_report_item_back)
                    findViewById<TextView>(ViewIds.tv_reason).setTextColor(context.resources.getColor(R.color.color_c9cacf))
                }
                findViewById<TextView>(ViewIds.tv_reason).text = item.reason
            }
        }
    }
}
