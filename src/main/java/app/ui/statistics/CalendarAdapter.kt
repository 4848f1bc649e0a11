/*
 * Binds each calendar cell through its civ view. It sets the day number, shows a mark when the day
 * is today, and flags the cell as modified when something was written that day.
 */
package app.ui.statistics

import android.content.Context
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.staistics.CalendarData
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import kotlinx.android.synthetic.main.layout_statistics_calendar_item.view.*

class CalendarAdapter(context: Context) :
    BaseQuickAdapter<CalendarData, BaseQuickViewHolder>(context, R.layout.layout_statistics_calendar_item) {
    override fun convert(helper: BaseQuickViewHolder?, item: CalendarData) {
        helper?.itemView?.run {
            item.let {
                civ.setDay(it.day)
                // Both branches run explicitly because a recycled cell would otherwise keep the
                // previous day's mark.
                if (it.isToday) {
                    civ.showMark()
                } else {
                    civ.hideMark()
                }
                // setModified is true only when hasWrite is set, and every other cell is reset to
                // false.
                if (it.hasWrite) {
                    civ.setModified(true)
                } else {
                    civ.setModified(false)
                }
            }
        }
    }
}
