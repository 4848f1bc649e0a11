/*
 * Binds reaction-filter chips, each showing an abbreviated count and an icon taken from the item's
 * localRes. Only the first chip's icon varies: once setJalmeRio supplies a style with a nonzero
 * id, it shows ic_flower_change instead. Missing data shows a count of 0 and resource 0.
 */
package app.comment.voice

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import com.valtemex.melody.api.restapi.model.detail.LikeResult
import com.valtemex.melody.utils.NumberUtils
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

class EmojiFilterAdapter(val context: Context) :
    BaseQuickAdapter<LikeResult, BaseQuickViewHolder>(
        context, R.layout.layout_item_comment_emoji_filter
    ) {

    /**
     * Starts with id 0, so the first row shows its local resource until setJalmeRio supplies
     * another style.
     */
    private var jalmeRio = SzoneDetailBean.JalmeRioSettingBean().apply {
        id = 0
    }

    override fun convert(item: BaseQuickViewHolder?, data: LikeResult?) {
        item?.itemView?.run {
            findViewById<TextView>(com.valtemex.melody.R.id.tv_count).text =
                NumberUtils.simplifyNumber(data?.num ?: 0L)

            if (item.layoutPosition == 0) {
                // The id is compared as a Long, so a style whose id is 0 keeps the local resource.
                if (jalmeRio?.id == 0L) {
                    findViewById<ImageView>(com.valtemex.melody.R.id.iv_emoji).setImageResource(data?.localRes ?: 0)
                } else {
                    findViewById<ImageView>(com.valtemex.melody.R.id.iv_emoji)
                        .setImageResource(R.mipmap.ic_flower_change)

                }
            } else {
                findViewById<ImageView>(com.valtemex.melody.R.id.iv_emoji).setImageResource(data?.localRes ?: 0)
            }
        }
    }

    /**
     * Stores the style without notifying the adapter, so chips already on screen change only when
     * they are next bound.
     */
    fun setJalmeRio(style: SzoneDetailBean.JalmeRioSettingBean) {
        jalmeRio = style
    }
}
