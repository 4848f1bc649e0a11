/*
 * Base adapter for statistics lists that mix year headers, month headers, empty placeholders and
 * media entries. The init block maps each view type to a layout, and convert dispatches on the
 * holder's view type. Subclasses supply the media layout and its binding through getLayoutId and
 * convertItem.
 */
package app.ui.statistics

import android.content.Context
import android.widget.TextView
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.api.restapi.model.staistics.StatisticsTimeBean
import com.valtemex.melody.weiget.adapter.BaseMultiItemQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity

abstract class StatisticsTimeAdapter(val context: Context) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseQuickViewHolder>(
        context,
        arrayListOf<MultiItemEntity>()
    ) {

    /**
     * Item types reported by each MultiItemEntity; a type without a registered layout has no row
     * to inflate.
     */
    companion object {
        const val TYPE_MONTH = 1
        const val TYPE_YEAR = 2
        const val TYPE_EMPTY = 3
        const val TYPE_MEDIA = 4
        const val TYPE_EMPTY_HEADER_A = 5
        const val TYPE_EMPTY_HEADER_B = 6
    }

    // layout used for TYPE_MEDIA items, supplied by the subclass
    abstract fun getLayoutId(): Int

    init {
        addItemType(TYPE_YEAR, R.layout.layout_statistics_list_year)
        addItemType(TYPE_MONTH, R.layout.layout_statistics_list_month)
        addItemType(TYPE_EMPTY, R.layout.layout_statistics_list_empty)

        // Both empty-header types share one layout and, like TYPE_EMPTY, get no binding in
        // convert.
        addItemType(TYPE_EMPTY_HEADER_A, R.layout.layout_statistics_list_empty_h)
        addItemType(TYPE_EMPTY_HEADER_B, R.layout.layout_statistics_list_empty_h)

        // Called during construction, so a subclass override runs before its own fields are
        // initialized.
        addItemType(TYPE_MEDIA, getLayoutId())
    }

    private fun bindMonth(holder: BaseQuickViewHolder, item: MultiItemEntity) {

        // Hard cast: a month or year entry that is not a StatisticsTimeBean throws
        // ClassCastException.
        val bean = item as StatisticsTimeBean

        val timeTv = holder.itemView.findViewById<TextView>(ViewIds.tv_month)

        timeTv?.let {
            it.text = bean.monthData.toString()
        }
    }

    private fun bindYear(holder: BaseQuickViewHolder, item: MultiItemEntity) {

        val bean = item as StatisticsTimeBean

        val timeTv = holder.itemView.findViewById<TextView>(ViewIds.tv_year)

        timeTv?.let {
            // Shows yearData followed by the 年 character.
            it.text = "${bean.yearData}年"
        }

    }

    abstract fun convertItem(holder: BaseQuickViewHolder, item: MultiItemEntity)

    override fun convert(helper: BaseQuickViewHolder, item: MultiItemEntity) {
        // Types without a branch here keep their inflated layout unchanged.
        when (helper.itemViewType) {
            TYPE_MEDIA -> {
                convertItem(helper, item)
            }
            TYPE_YEAR -> {
                bindYear(helper, item)
            }

            TYPE_MONTH -> {
                bindMonth(helper, item)
            }
        }

    }
}
