/*
 * Binds one row per reaction entry, showing the avatar, nickname, space title and a reaction icon
 * that loadJalmeRio resolves from the entry's jalmeRio value. Missing fields fall back to an empty
 * string or 0.
 */
package app.comment.voice

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.detail.JalmeRioItemBean
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.utils.extension.loadJalmeRio
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

class JalmeRioAdapter(val context: Context) :
    BaseQuickAdapter<JalmeRioItemBean, BaseQuickViewHolder>(
        context,
        R.layout.layout_like_style_item
    ) {

    override fun convert(item: BaseQuickViewHolder?, data: JalmeRioItemBean?) {
        item?.itemView?.run {
            findViewById<ImageView>(com.valtemex.melody.R.id.iv_avatar).loadAvatar(data?.avatar ?: "")
            findViewById<TextView>(com.valtemex.melody.R.id.tv_nick_name).text = data?.nickname ?: ""
            findViewById<TextView>(com.valtemex.melody.R.id.tv_space_name).text = data?.spaceTitle ?: ""
            // The jalmeRio value is passed to loadJalmeRio, defaulting to 0 when the data is
            // absent.
            findViewById<ImageView>(com.valtemex.melody.R.id.iv_like_type).loadJalmeRio(data?.jalmeRio ?: 0)
        }
    }

}
