/*
 * Binds hosting users into a horizontal list row by row. Each bind performs the same fixed
 * sequence: it starts the wave animation, loads the avatar, sets the nickname, rebuilds the
 * rounded background of the living-type label and sets the left margin by position. A recycled
 * holder therefore gets every view reset for its new bean.
 */
package app.notify.adapter

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.ViewGroup
import android.widget.TextView
import com.valtemex.melody.utils.DimenUtil
import com.google.android.material.imageview.ShapeableImageView
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.api.restapi.model.UserBean
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.weiget.aniview.SpeakWaveView

class NotifyHostingAdapter(val context: Context): BaseQuickAdapter<UserBean, BaseQuickViewHolder>(context,R.layout.item_notify_hosting) {

    override fun convert(holder: BaseQuickViewHolder?, bean: UserBean?) {
        holder?.itemView?.apply {
            // Called on every bind, including binds of recycled rows.
            findViewById<SpeakWaveView>(ViewIds.lav).startWave(10)

            findViewById<ShapeableImageView>(ViewIds.iv_avatar).apply {
                loadAvatar(bean?.avatar)
            }
            findViewById<TextView>(ViewIds.tv_nickname).apply {
                // A null bean leaves the text null.
                text = bean?.nickname
            }
            findViewById<TextView>(ViewIds.tv_living_type).apply {
                // A fresh drawable is made on every bind; only its 9 dp corner radius is set here.
                val drawable = GradientDrawable()
                drawable.cornerRadius = DimenUtil.dpToPx(9f).toFloat()
                background = drawable
            }
            // only the first item gets a leading margin
            if(holder.layoutPosition == 0) {
                (layoutParams as ViewGroup.MarginLayoutParams).leftMargin = DimenUtil.dpToPx(10)
            } else {
                (layoutParams as ViewGroup.MarginLayoutParams).leftMargin = 0
            }
            // Registers an empty listener, so taps on a row do nothing.
            this?.setOnSingleClickListener {}
        }
    }

}
