/*
 * Binds SVip payment options into a two-column grid of cards. Each card shows the point amount,
 * the price converted from cents, a selected state taken from the bean's choosed flag, and an
 * optional badge. After that, the card's side margins are set by column parity, so the outer edges
 * get 16dp and each side of the middle gap gets 5dp.
 */
package app.vip.payment

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.vip_member.SVipPaymentInfoBean
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.utils.DimenUtil

class VipBonusCoinAdapter(context: Context) :
    BaseQuickAdapter<SVipPaymentInfoBean, BaseQuickViewHolder>(context, R.layout.item_bonus_coin) {
    override fun convert(holder: BaseQuickViewHolder?, bean: SVipPaymentInfoBean?) {
        if (holder?.itemView != null) {
            holder.itemView.findViewById<TextView>(com.valtemex.melody.R.id.tv_bonus).text = bean?.aiPoint?.toString()
            // currentPrice is divided by 100.0, so 600 shows as ¥6.0. A null bean or a null price
            // renders as ¥null.
            holder.itemView.findViewById<TextView>(com.valtemex.melody.R.id.tv_pay_number).text = "¥${bean?.currentPrice?.div(100.0)}".toString()
            holder.itemView.findViewById<ConstraintLayout>(com.valtemex.melody.R.id.cl_bonus_info).isSelected = bean?.choosed == true
            // A null or empty badgeName hides the badge. Otherwise the badge is made visible and
            // given its text. Both branches set visibility, because recycled rows keep whatever
            // visibility they had before.
            if(bean?.badgeName.isNullOrEmpty()) {
                holder.itemView.findViewById<TextView>(com.valtemex.melody.R.id.tv_right).visibility = View.GONE
            }else {
                holder.itemView.findViewById<TextView>(com.valtemex.melody.R.id.tv_right).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(com.valtemex.melody.R.id.tv_right).apply {
                    text = bean?.badgeName?.toString()
                }
            }
        }

        // Two columns: odd positions get the small margin on the left, even ones on the right
        val position = holder?.layoutPosition ?: 0
        if (position % 2 == 1) {
            (holder?.itemView?.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin = DimenUtil.dp(5)
            (holder?.itemView?.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin = DimenUtil.dp(16)
        }else {
            (holder?.itemView?.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin = DimenUtil.dp(16)
            (holder?.itemView?.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin = DimenUtil.dp(5)
        }
    }
}
