/*
 * Fills each row of a list of timed letters. The status text and the letter icon depend on whether
 * the item is still closed. The creation and effective times are formatted with one shared
 * pattern. Text color and icon brightness also follow night mode as read from CommonUtil. The last
 * row gets a large bottom margin.
 */
package app.ui.account

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.user.TimingData
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.utils.DimenUtil
import kotlinx.android.synthetic.main.layout_timing.view.*
import java.text.SimpleDateFormat
import java.util.Locale

class TimingAdapter(context: Context) : BaseQuickAdapter<TimingData, BaseQuickViewHolder>(
    context,
    R.layout.layout_timing
) {
    /**
     * The pattern writes year, month and day each followed by its Chinese unit character, then
     * 24-hour hours and minutes with no separating space. This one instance is reused for every
     * row.
     */
    private val dateFormat = SimpleDateFormat("yyyy年MM月dd日HH:mm", Locale.CHINA)
    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseQuickViewHolder?, item: TimingData) {
        helper?.itemView?.run {
            item.let {
                // A closed item reads as waiting to be opened, and an open item reads as already
                // opened.
                tv_status.text = if (it.isClose) {
                    helper.itemView.context.getString(R.string.waiting_for_open)
                } else {
                    helper.itemView.context.getString(R.string.already_opened)
                }
                // Closed letters get the blue text color and the closed icon in both themes. Open
                // letters get the open icon and a text color chosen by night mode.
                if (it.isClose) {
                    tv_status.setTextColor(helper.itemView.context.resources.getColor(R.color.blue_64beff))
                    iv_letter.setImageResource(R.mipmap.ic_letter)
                } else {
                    iv_letter.setImageResource(R.mipmap.ic_letter_open)
                    if (CommonUtil.isNightMode()) {
                        tv_status.setTextColor(helper.itemView.context.resources.getColor(R.color.text_color_9699a1))
                    } else {
                        tv_status.setTextColor(helper.itemView.context.resources.getColor(R.color.color_c9cacf))
                    }
                }
                // Night mode dims the icon to 0.8 brightness, and day mode keeps it at 1.
                iv_letter.brightness = if (CommonUtil.isNightMode()) {
                    0.8f
                } else {
                    1f
                }
                // The creation time follows the localized "come from" text and one space.
                tv_from_time.text =
                    helper.itemView.context.getString(R.string.come_from) + " " + dateFormat.format(it.createTime)
                tv_time.text = dateFormat.format(it.effectiveTime)

                // A position at or past itemCount - 1 marks the last row. With 5 items, position 4
                // gets a 100 dp bottom margin and positions 0 to 3 get 0. The else branch resets
                // the margin because a recycled view keeps the margin of the row it showed last.
                if (helper.layoutPosition >= itemCount - 1) {
                    val params = root_item.layoutParams as ViewGroup.MarginLayoutParams
                    params.bottomMargin = DimenUtil.dp2px(100)
                } else {
                    val params = root_item.layoutParams as ViewGroup.MarginLayoutParams
                    params.bottomMargin = 0
                }
            }
        }
    }

    /**
     * Returns the same formatter instance the rows use, so outside formatting matches their
     * pattern.
     */
    fun getDateFormat(): SimpleDateFormat {
        return dateFormat
    }

}
