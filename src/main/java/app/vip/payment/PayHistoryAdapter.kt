/*
 * Binds each payment history bean into its list row, filling the purchase time, the number
 * purchased and the fee into three text views.
 */
package app.vip.payment

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.ai.PayHisBean
import com.valtemex.melody.utils.TimeUtils
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

class PayHistoryAdapter(context: Context) :
    BaseQuickAdapter<PayHisBean, BaseQuickViewHolder>(context, R.layout.item_pay_list_bean) {
    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseQuickViewHolder?, bean: PayHisBean?) {
        // A null bean returns before any view is touched, so the row keeps whatever content it
        // showed before.
        if (bean == null)
            return

        if(holder?.itemView != null) {
            holder.itemView.findViewById<TextView>(com.valtemex.melody.R.id.tv_pay_time).apply {
                text =  "购买时间：" + TimeUtils.formatPaymentTime(bean.payTime)
            }
            holder.itemView.findViewById<TextView>(com.valtemex.melody.R.id.tv_pay_times).apply {
                text =  "购买次数：" + bean.aiPoint + "次"
            }
            holder.itemView.findViewById<TextView>(com.valtemex.melody.R.id.tv_fee).apply {
                // Price is treated as cents, so 1990 shows as ¥19.9 because the double's string
                // form drops the trailing zero.
                text =  "购买费用：¥" + bean.price / 100.0
            }

        }
    }
}
