/*
 * Binds one payment option per list row. It fills in the name, the current price, the original
 * price struck through and an optional badge. It switches the row and badge backgrounds and the
 * badge text colour according to the item's choosed flag. It also sets horizontal margins so that
 * the first and last rows get wider outer edges. A tap on the row container passes the bound item
 * to clickListener, which the owner assigns; the default does nothing.
 */
package app.member.pay

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.api.restapi.model.vip_member.VipPaymentInfoBean
import com.valtemex.melody.utils.PayUtils
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.utils.DimenUtil

class PaymentInfoAdapter2(
    context: Context
) : BaseQuickAdapter<VipPaymentInfoBean, BaseQuickViewHolder>(
    context, R.layout.item_payment_info
) {
    /**
     * Called with the item bound to the row at the time of the tap; the default lambda ignores it.
     */
    var clickListener: (VipPaymentInfoBean) -> Unit = {}

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun convert(holder: BaseQuickViewHolder?, bean: VipPaymentInfoBean?) {
        // A null item returns before anything is set, so the recycled row keeps whatever it last
        // displayed.
        if (bean == null) return
        holder?.itemView?.let { view ->
            view.findViewById<TextView>(ViewIds.tv_pay_title).text = bean.name
            view.findViewById<TextView>(ViewIds.tv_money_num).text = PayUtils.getMoneyDisplayStr(bean.currentAmount)
            view.findViewById<TextView>(ViewIds.tv_origin_money).text = PayUtils.getMoneyDisplayStr(bean.originalAmount)
            // ORing keeps the view's other paint flags, and binding the same recycled view again
            // leaves the flags unchanged.
            view.findViewById<TextView>(ViewIds.tv_origin_money).paintFlags = view.findViewById<TextView>(ViewIds.tv_origin_money).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            view.findViewById<TextView>(ViewIds.tv_payment_desc).text = bean.badgeText
            // INVISIBLE, rather than GONE, keeps the badge's space in the layout when there is no
            // badge text.
            view.findViewById<TextView>(ViewIds.tv_payment_desc).visibility = if (bean.badgeText.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE

            // Both branches set the container background, the badge background and the badge text
            // colour, so a recycled row never keeps the previous item's selection look.
            if (bean.choosed){
                view.findViewById<ConstraintLayout>(ViewIds.cl_payment_info).background = view.context.resources.getDrawable(R.drawable.shape_cl_payment_top_select)
                view.findViewById<TextView>(ViewIds.tv_payment_desc).background = view.context.resources.getDrawable(R.drawable.shape_cl_payment_bottom_select)
                view.findViewById<TextView>(ViewIds.tv_payment_desc).setTextColor(view.context.resources.getColor(R.color.white))
            } else {
                view.findViewById<ConstraintLayout>(ViewIds.cl_payment_info).background = view.context.resources.getDrawable(R.drawable.shape_cl_payment_top_unselect)
                view.findViewById<TextView>(ViewIds.tv_payment_desc).background = view.context.resources.getDrawable(R.drawable.shape_cl_payment_bottom_unselect)
                view.findViewById<TextView>(ViewIds.tv_payment_desc).setTextColor(view.context.resources.getColor(R.color.home_color_694bff))
            }
            if(holder!=null){
                // Margins depend on position. With three items, the left margins are 16, 10 and 10
                // dp and the right margins are 0, 0 and 16 dp. A single item gets 16 dp on both
                // sides.
                if(holder.layoutPosition==0){
                    (view.findViewById<ConstraintLayout>(ViewIds.cl_payment_info).layoutParams as ViewGroup.MarginLayoutParams).leftMargin=DimenUtil.dpToPx(16)
                }else{
                    (view.findViewById<ConstraintLayout>(ViewIds.cl_payment_info).layoutParams as ViewGroup.MarginLayoutParams).leftMargin=DimenUtil.dpToPx(10)
                }
                if(holder.layoutPosition==data.size-1){
                    (view.findViewById<ConstraintLayout>(ViewIds.cl_payment_info).layoutParams as ViewGroup.MarginLayoutParams).rightMargin=DimenUtil.dpToPx(16)
                }else{
                    (view.findViewById<ConstraintLayout>(ViewIds.cl_payment_info).layoutParams as ViewGroup.MarginLayoutParams).rightMargin=DimenUtil.dpToPx(0)
                }
            }
            // The listener is replaced on every bind, so a tap reports the item currently shown in
            // this row, not an earlier one.
            view.findViewById<ConstraintLayout>(ViewIds.cl_payment_info).setOnSingleClickListener {
                clickListener.invoke(bean)
            }
        }
    }
}
