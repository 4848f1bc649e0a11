package app.pay.cash

import com.valtemex.melody.account.AccountManager
import java.text.DecimalFormat

/**
 * 统一的金额格式化：
 * - showFraction=true 时展示两位小数
 * - 当 showFraction=false 或账户信息未恢复时，自动取整
 */
object AmountFormatter {
    private val TWO_DECIMALS = DecimalFormat("0.00")
    private val WHOLE_NUMBERS = DecimalFormat("0")

    fun formatCoinAmount(amount: Long?): String = amount?.toString() ?: "0"

    /**
     * @param priceInCent 金额单位为分
     */
    fun formatPrice(priceInCent: Long?): String {
        // A null price gives an empty string, while a null coin amount gives "0".
        if (priceInCent == null) return ""
        val value = priceInCent / 100.0
        // The fraction is shown only when account info is loaded and showFraction is true.
        val shouldShowFraction = AccountManager.takeIf { it.hasInfo() }
            ?.currentUserInfo
            ?.account
            ?.showFraction == true
        return if (shouldShowFraction) {
            TWO_DECIMALS.format(value)
        } else {
            // This rounds to a whole number, so 1999 cents becomes "20".
            WHOLE_NUMBERS.format(value)
        }
    }
}
