/*
 * Loads each cover item's background picture into a shaped image view, using a placeholder
 * drawable.
 */
package app.ui.adapter.choose

import android.content.Context
import com.google.android.material.imageview.ShapeableImageView
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.CoverListBean
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

class CoverAdapter(
    context: Context
) : BaseQuickAdapter<CoverListBean.BgPicsBean, BaseQuickViewHolder>(context, R.layout.item_cover) {

    override fun convert(helper: BaseQuickViewHolder?, item: CoverListBean.BgPicsBean?) {
        helper?.run {
            // Returns without binding if the view is missing. A null item or picture loads an
            // empty string.
            val imageView = getView<ShapeableImageView>(R.id.iv_cover) ?: return
            imageView.loadImage(item?.bgPic ?: "", R.drawable.shape_cover_placeholder)
        }
    }
}
