/*
 * Binds picked photos and videos into square grid cells, and an item flagged empty becomes an
 * add-picture placeholder that calls onAddClick. Filled cells load the uploaded URL when there is
 * one, else the local URI. Tapping a filled cell opens a picture viewer over all items unless the
 * list holds a video. Cell size comes from itemWidth, which the host sets through
 * setItemWidthValue before binding.
 */
package app.comment.voice

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import com.valtemex.melody.utils.DimenUtil
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.Photo
import com.valtemex.melody.api.restapi.requestbody.SendPostMessageBody
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import kotlinx.android.synthetic.main.item_media_select.view.*

class MediaSelectAdapter(context: Context) :
    BaseQuickAdapter<Photo, BaseQuickViewHolder>(context, R.layout.item_media_select) {

    //item宽度
    var itemWidth: Int = 0
    //添加图片回调
    var onAddClick: () -> Unit = {}

    override fun convert(helper: BaseQuickViewHolder?, item: Photo) {
        if (item.isEmpty) {
            bindEmptyView(helper)
            return
        }
        helper?.itemView?.run {
            iv_img_content.scaleType = ImageView.ScaleType.CENTER_CROP
            iv_close.visibility = View.VISIBLE
            if (item.uploadUrl.isNullOrEmpty()) {
                iv_img_content.loadImage(item.uriPath)
            } else {
                iv_img_content.loadImage(item.uploadUrl)
            }
            iv_img_content.setOnSingleClickListener {
                // Preview is skipped whenever any item in the list is a video, not only when this
                // item is.
                val videoMedia = data.find { it.isVideo() }
                if(videoMedia != null) return@setOnSingleClickListener

                // The viewer needs an Activity, so with any other context the tap does nothing.
                val context = context as? Activity ?: return@setOnSingleClickListener

                Routers.toPicturesWatcher(
                    context,
                    iv_img_content,
                    ArrayList(data.map { SendPostMessageBody.MediaBean.genLocalMediaBean(it) }),
                    helper.layoutPosition,
                    false
                )
            }
            iv_video.visibility = if (item.isVideo()) View.VISIBLE else View.GONE

            //动态设置item的宽高
            sizeCell(cl_content)
        }
        // Registers iv_close as a child click, so close taps reach the adapter's child-click
        // listener rather than this method.
        helper?.addOnClickListener(R.id.iv_close)
    }

    private fun bindEmptyView(holder: BaseQuickViewHolder?) {
        holder?.itemView?.run {
            // The placeholder resets the close button, video indicator, size, scale type and click
            // that a filled item sets on the same holder.
            iv_close.visibility = View.GONE
            iv_video.visibility = View.GONE
            sizeCell(cl_content)
            iv_img_content.setImageResource(R.mipmap.ic_add_pic)
            iv_img_content.scaleType = ImageView.ScaleType.FIT_XY
            iv_img_content.setOnSingleClickListener {
                onAddClick()
            }
        }
    }

    private fun sizeCell(cell: View) {
        // Side is a fifth of itemWidth when itemWidth is set and narrower than five 52dp cells,
        // else 52dp; e.g. with 52dp at 156px, a width of 600 gives 120px, while 0 or 900 gives
        // 156px.
        val side = if (itemWidth > 0 && itemWidth < DimenUtil.dpToPx(52) * 5) itemWidth / 5 else DimenUtil.dpToPx(52)
        cell.layoutParams.width = side
        cell.layoutParams.height = side
    }

    fun setItemWidthValue(width: Int) {
        itemWidth = width
    }

}
