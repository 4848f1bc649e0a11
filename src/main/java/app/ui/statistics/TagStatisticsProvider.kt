/*
 * Binds tag statistics rows for StatisticsTimeAdapter using the media-tag card layout. Each row
 * shows the tag name and gets a bottom gap unless it is the last row.
 */
package app.ui.statistics

import android.content.Context
import android.view.ViewGroup
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.staistics.TagStatisticsData
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity
import com.valtemex.melody.utils.DimenUtil
import kotlinx.android.synthetic.main.layout_card_media_tag.view.*

class TagStatisticsProvider(context: Context) : StatisticsTimeAdapter(context) {
    override fun convertItem(helper: BaseQuickViewHolder, item: MultiItemEntity) {
        (item as? TagStatisticsData)?.let {
            // Nothing is bound when the item is not TagStatisticsData or its content is null.
            it.content?.let { tag ->
                helper.itemView.tv_tag_name.text = tag.tagName
                val layoutParams = helper.itemView.layoutParams as ViewGroup.MarginLayoutParams
                // With 3 items, positions 0 and 1 get a 12 dp bottom margin and position 2 gets 0.
                // itemCount is this adapter's own count.
                layoutParams.bottomMargin = if (helper.layoutPosition == (itemCount - 1)) 0 else {
                    DimenUtil.dp2px(12)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_card_media_tag
    }

}
