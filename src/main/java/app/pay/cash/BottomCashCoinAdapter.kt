/*
 * Binds each WCoin to a coin-list row, showing the coin count, the price in yuan, a selected state
 * and an optional activity badge. convert also sets a left margin based on the row's position.
 */
package app.pay.cash

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.api.restapi.model.WCoin
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.utils.DimenUtil

/**
 * 钻石适配器
 */
class BottomCashCoinAdapter(context: Context) : BaseQuickAdapter<WCoin, BaseQuickViewHolder>(context, R.layout.item_cash_coin_bottom) {

    /**
     * Positions 0, 3, 6… get a 0dp left margin and all others get 8dp. Both branches assign a
     * value, so a row bound again always gets the right one.
     */
    override fun convert(helper: BaseQuickViewHolder?, item: WCoin?) {
        helper?.itemView?.run {
            findViewById<TextView>(ViewIds.tv_coins).text = item?.coin?.toString()
            // The price is in cents, and dividing by 100.0 gives a Double that is printed as it
            // is, so 600 shows as "¥6.0" and 1999 as "¥19.99".
            findViewById<TextView>(ViewIds.tv_pay_number).text = "¥${item?.let { it.price.toFloat() / 100.0 }}"
            findViewById<ViewGroup>(ViewIds.ll_coin_info).isSelected = item?.isChoosed == true
            // The badge is set to GONE for a null or empty name, so a row bound again never keeps
            // an earlier item's badge.
            if (item?.activityName.isNullOrEmpty()) { //活动说明
                findViewById<TextView>(ViewIds.tv_right_icon).visibility = View.GONE
            } else {
                findViewById<TextView>(ViewIds.tv_right_icon).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.tv_right_icon).text = item?.activityName.toString()
            }
        }

        //设置左间距
        if (helper?.layoutPosition?.rem(3) != 0) {
            (helper?.itemView?.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin = DimenUtil.dpToPx(8)
        } else {
            (helper?.itemView?.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin = DimenUtil.dpToPx(0)
        }
    }
}
