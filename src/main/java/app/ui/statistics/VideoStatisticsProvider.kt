/*
 * Binds video statistics rows using the image statistics layout. Items must be
 * ImageStatisticsData, and the row shows the thumbnail with the video icon.
 */
package app.ui.statistics

import android.content.Context
import android.view.View
import com.valtemex.melody.api.restapi.model.staistics.ImageStatisticsData
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity
import com.pelroza.space.R
import kotlinx.android.synthetic.main.layout_image_statistics_item.view.*

class VideoStatisticsProvider(context: Context) : StatisticsTimeAdapter(context) {
    override fun convertItem(helper: BaseQuickViewHolder, item: MultiItemEntity) {
        val root = helper.itemView
        (item as? ImageStatisticsData)?.let {
            // This row loads thumb, not url, and a null content or thumb becomes an empty string.
            root.iv_pic.loadImage(it.content?.thumb ?: "")
            // The video icon is only ever switched to visible here and is never hidden.
            root.iv_video.visibility = View.VISIBLE
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_image_statistics_item
    }
}
