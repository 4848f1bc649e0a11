/*
 * List adapter for cover backgrounds that loads each item's bgPic into the row's iv_cover image.
 */
package app.comment.input

import android.content.Context
import com.google.android.material.imageview.ShapeableImageView
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.SzoneCoverListBean
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

/**
 * 文件名: CoverAdapter
 */
class CoverAdapter(context: Context) :
        BaseQuickAdapter<SzoneCoverListBean.SzoneBgPicBean, BaseQuickViewHolder>(context, R.layout.item_cover) {

    /**
     * When helper is null, the safe calls skip binding for that row.
     */
    override fun convert(helper: BaseQuickViewHolder?, item: SzoneCoverListBean.SzoneBgPicBean?) {
        helper?.getView<ShapeableImageView>(R.id.iv_cover)?.apply {
            // A null item or null bgPic falls back to an empty string, and shape_cover_placeholder
            // is passed as the placeholder.
            loadImage(item?.bgPic?:"", R.drawable.shape_cover_placeholder)
        }
    }
}
