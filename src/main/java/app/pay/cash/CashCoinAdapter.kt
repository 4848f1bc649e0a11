/*
 * Binds each WCoin to a coin-grid cell, showing the coin count, the price in yuan, a selected
 * state and an optional activity badge. It also gives odd positions a left margin.
 */
package app.pay.cash

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.api.restapi.model.WCoin
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.utils.DimenUtil

/**
 * 钻石适配器
 */
class CashCoinAdapter(context: Context) : BaseQuickAdapter<WCoin, BaseQuickViewHolder>(context, R.layout.item_cash_coin) {

    /**
     * Suppresses the lint warning for the "¥" text built by concatenation. Odd positions such as 1
     * and 3 get an 11dp left margin and even ones get 0dp, and both cases assign a value. With a
     * null helper, every step is skipped.
     */
    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseQuickViewHolder?, item: WCoin?) {
        helper?.itemView?.run {
            findViewById<TextView>(ViewIds.tv_coins).text = item?.coin?.toString()
            // 1999 cents becomes 1999f / 100.0, which shows as "¥19.99", while 600 shows as
            // "¥6.0".
            findViewById<TextView>(ViewIds.tv_pay_number).text = "¥${item?.let { it.price.toFloat() / 100.0 }}"
            // Here the container is looked up as a ConstraintLayout, so its layout needs that
            // type.
            findViewById<ConstraintLayout>(ViewIds.ll_coin_info).isSelected = item?.isChoosed == true
            // An empty or null name hides the badge, so a rebound cell does not keep an older
            // text.
            if (item?.activityName.isNullOrEmpty()) {
                findViewById<TextView>(ViewIds.tv_right_icon).visibility = View.GONE
            } else {
                findViewById<TextView>(ViewIds.tv_right_icon).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.tv_right_icon).text = item?.activityName
            }
        }

        //设置左间距
        if (helper?.layoutPosition?.rem(2) == 1) {
            (helper?.itemView?.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin = DimenUtil.dpToPx(11)
        } else {
            (helper?.itemView?.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin = DimenUtil.dpToPx(0)
        }
    }
}
