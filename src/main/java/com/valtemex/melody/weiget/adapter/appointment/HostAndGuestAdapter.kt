/*
 * Binds each SpeakersBean to one list item: it loads the avatar from item.avatar, shows the
 * nickname, and maps the numeric role to a label. Only the item at layout position 0 gets the
 * extra left margin taken from home_padding_edge_28.
 */
package com.valtemex.melody.weiget.adapter.appointment

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.imageview.ShapeableImageView
import com.valtemex.melody.R
import com.valtemex.melody.api.restapi.model.SpeakersBean
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

class HostAndGuestAdapter(val context: Context):
    BaseQuickAdapter<SpeakersBean, BaseQuickViewHolder>(context, R.layout.item_host_and_guest) {

    override fun convert(helper: BaseQuickViewHolder?, item: SpeakersBean) {
        if (helper != null) {
            /**
             * 第一个item添加额外左间距
             */
            if (helper.layoutPosition == 0) {
                val layoutParams = helper.itemView.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.leftMargin = context.resources.getDimension(R.dimen.home_padding_edge_28).toInt()
            } else {
                // Views are recycled, so a holder that once sat at position 0 would keep its extra
                // margin unless every other position resets it to 0 here.
                val layoutParams = helper.itemView.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.leftMargin = 0
            }
            helper.itemView.findViewById<ShapeableImageView>(R.id.iv_avatar).loadImage(item.avatar)
            helper.itemView.findViewById<TextView>(R.id.tv_user_name).text = item.nickname
            // Role 20 shows the guest label and role 40 the host label. Any other value sets empty
            // text, so a recycled view never shows a stale role.
            helper.itemView.findViewById<TextView>(R.id.tv_user_role).text = when (item.role) {
                20 -> context.getString(R.string.guest)
                40 -> context.getString(R.string.host)
                else -> ""
            }
        }
    }
}
