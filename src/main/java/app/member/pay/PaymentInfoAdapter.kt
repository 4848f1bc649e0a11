/*
 * Binds each SVipPaymentInfoBean to a card showing its point count with a 点 suffix, current price,
 * struck-through original price and an optional badge. The selected or unselected look comes only
 * from the item's choosed flag, and the adapter never changes that flag itself. A tap on the card
 * hands the item to onItemClick, so the caller must update choosed and refresh the list for the
 * highlight to move. Margins depend on the row's position, so the outer cards get wider edges than
 * the inner ones.
 */
package app.member.pay

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.api.restapi.model.vip_member.SVipPaymentInfoBean
import com.valtemex.melody.utils.PayUtils
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.utils.DimenUtil

class PaymentInfoAdapter(context: Context) :
    BaseQuickAdapter<SVipPaymentInfoBean, BaseQuickViewHolder>(context, R.layout.item_payment_info) {
    /**
     * The default does nothing, so taps have no effect until a caller assigns a handler.
     */
    var onItemClick: (SVipPaymentInfoBean) -> Unit = {}
    @SuppressLint("UseCompatLoadingForDrawables")
    override fun convert(holder: BaseQuickViewHolder?, item: SVipPaymentInfoBean?) {
        // If either is null, the view keeps whatever a previous bind left on it.
        if (item == null || holder == null) return
        holder.itemView.findViewById<TextView>(ViewIds.tv_pay_title).text = "${item.aiPoint}点"
        holder.itemView.findViewById<TextView>(ViewIds.tv_money_num).apply {
            text = PayUtils.getMoneyDisplayStr(item.currentPrice.toLong())
        }
        holder.itemView.findViewById<TextView>(ViewIds.tv_origin_money).apply {
            text = PayUtils.getMoneyDisplayStr(item.originalPrice.toLong())
            // The strike flag is OR-ed into the existing flags, which keeps the other paint flags,
            // and setting it again on a recycled view changes nothing.
            paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
        holder.itemView.findViewById<TextView>(ViewIds.tv_payment_desc).apply {
            text = item.badgeName
            // INVISIBLE rather than GONE keeps the badge's space, so cards with and without a
            // badge keep the same layout.
            if (item.badgeName.isNullOrEmpty()) {
                visibility = View.INVISIBLE
            } else {
                visibility = View.VISIBLE
            }

            // Each branch sets the card top, the badge background and the text colour together, so
            // a recycled view cannot keep part of the other state's look.
            if (item.choosed) {
                holder.itemView.findViewById<ConstraintLayout>(ViewIds.cl_payment_info).background =
                    holder.itemView.context.resources.getDrawable(R.drawable.shape_cl_payment_top_select)

                background = holder.itemView.context.resources.getDrawable(R.drawable.shape_cl_payment_bottom_select)
                setTextColor(holder.itemView.context.resources.getColor(R.color.white))
            } else {
                holder.itemView.findViewById<ConstraintLayout>(ViewIds.cl_payment_info).background =
                    holder.itemView.context.resources.getDrawable(R.drawable.shape_cl_payment_top_unselect)
                background = holder.itemView.context.resources.getDrawable(R.drawable.shape_cl_payment_bottom_unselect)
                setTextColor(holder.itemView.context.resources.getColor(R.color.home_color_694bff))
            }
        }
        // The first card gets a 16dp left margin and the rest get 10dp, which puts 10dp between
        // cards.
        if (holder.layoutPosition == 0) {
            (holder.itemView.findViewById<ConstraintLayout>(ViewIds.cl_payment_info).layoutParams as MarginLayoutParams).leftMargin =
                DimenUtil.dpToPx(16)
        } else {
            (holder.itemView.findViewById<ConstraintLayout>(ViewIds.cl_payment_info).layoutParams as MarginLayoutParams).leftMargin =
                DimenUtil.dpToPx(10)
        }

        // Only the last card gets a 16dp right margin. With three items the left margins are 16,
        // 10, 10 and the right margins are 0, 0, 16, and a single item gets 16 on both sides.
        if (holder.layoutPosition == data.size - 1) {
            (holder.itemView.findViewById<ConstraintLayout>(ViewIds.cl_payment_info).layoutParams as MarginLayoutParams).rightMargin =
                DimenUtil.dpToPx(16)
        } else {
            (holder.itemView.findViewById<ConstraintLayout>(ViewIds.cl_payment_info).layoutParams as MarginLayoutParams).rightMargin =
                DimenUtil.dpToPx(0)
        }
        // Each bind replaces the listener, so a tap always reports the item most recently bound to
        // this view.
        holder.itemView.findViewById<ConstraintLayout>(ViewIds.cl_payment_info).setOnSingleClickListener {
            onItemClick(item)
        }
    }
}
