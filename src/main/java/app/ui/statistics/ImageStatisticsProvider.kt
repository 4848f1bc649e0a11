/*
 * Gives StatisticsTimeAdapter the layout and the binding for statistics rows that show one
 * picture.
 */
package app.ui.statistics

import android.content.Context
import com.valtemex.melody.api.restapi.model.staistics.ImageStatisticsData
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity
import com.pelroza.space.R
import kotlinx.android.synthetic.main.layout_image_statistics_item.view.*

class ImageStatisticsProvider(context: Context) : StatisticsTimeAdapter(context) {
    // Items that are not ImageStatisticsData are skipped, and the view is left as it was.
    override fun convertItem(helper: BaseQuickViewHolder, item: MultiItemEntity) {
        val root = helper.itemView
        (item as? ImageStatisticsData)?.let {
            // When content or its url is null, an empty string is passed to loadImage instead.
            root.iv_pic.loadImage(it.content?.url ?: "")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_image_statistics_item
    }
}
