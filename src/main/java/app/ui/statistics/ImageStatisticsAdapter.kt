/*
 * Loads each CardMediaBean's url into the single image view of a statistics image item.
 */
package app.ui.statistics

import android.content.Context
import com.google.android.material.imageview.ShapeableImageView
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.api.restapi.model.CardMediaBean
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

class ImageStatisticsAdapter(val context: Context) :
    BaseQuickAdapter<CardMediaBean, BaseQuickViewHolder>(
        context,
        R.layout.layout_image_statistics_item
    ) {
    override fun convert(holder: BaseQuickViewHolder?, item: CardMediaBean) {
        // A null holder leaves the row unbound, and a null url is passed on as an empty string.
        val containerView = holder?.itemView ?: return

        val imageView = containerView.findViewById<ShapeableImageView>(ViewIds.iv_pic)
        imageView.loadImage(item.url ?: "")
    }
}
