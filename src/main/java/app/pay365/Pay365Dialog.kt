/*
 * A bottom dialog with two selectable plan cards, the 365 pass as index 0 and the package as index
 * 1, plus a buy button. onViewReady fills both cards, highlights the package card, and wires the
 * card clicks to update selectedIndex and restyle both cards. The buy click then passes the
 * current index to onCardSelected, which the caller must assign before that click or the press
 * does nothing.
 */
package app.pay365

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.base.BaseBottomDialog
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.weiget.ShadowButton3D

class Pay365Dialog : BaseBottomDialog() {
    companion object {
        /**
         * These Float prices are shown through string templates, so 4.99f displays as "4.99".
         */
        const val PRICE_PASS_365 = 4.99f
        const val PRICE_PASS_PACKAGE = 9.99f
    }

    /**
     * Default callback that ignores the index, so the buy button is harmless until a listener is
     * set.
     */
    private object NoopIndexListener : (Int) -> Unit {
        override fun invoke(p1: Int) = Unit
    }

    /**
     * 购买按钮点击回调:
     * - 参数传递的是选中的卡片索引: 0=pass365, 1=package
     */
    var onCardSelected: (( Int) -> Unit) = NoopIndexListener

    /**
     * 当前选择的卡片索引: 0=一年时长(pass365), 1=打包方案(package)
     */
    var selectedIndex: Int = 1 // 默认打包方案选中

    override fun getLayoutId(): Int {
        return R.layout.dialog_pay_365
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getDialogHeight(): Int {
        // The dialog's height follows its content.
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        // 一年时长卡片 (card1)
        requireView().findViewById<View>(ViewIds.card_1).run {
            // Only the first card hides its description, but styleCard still colors that hidden
            // view.
            findViewById<TextView>(ViewIds.tv_desc).visibility = View.GONE
            findViewById<TextView>(ViewIds.tv_title).text = getString(R.string.pay_365_pass)
            findViewById<TextView>(ViewIds.tv_price).text = "${PRICE_PASS_365}"
        }

        // 打包方案卡片 (card2)
        requireView().findViewById<View>(ViewIds.card_2).run {
            findViewById<TextView>(ViewIds.tv_title).text = getString(R.string.pass_package_title)
            findViewById<TextView>(ViewIds.tv_desc).text = getString(R.string.pass_package_subtitle)
            findViewById<TextView>(ViewIds.tv_price).text = "${PRICE_PASS_PACKAGE}"
        }

        // 初始化样式: 默认选中打包方案
        requireView().findViewById<View>(ViewIds.card_2).styleCard(true)

        // 选中逻辑
        requireView().findViewById<View>(ViewIds.card_1).setOnSingleClickListener {
            // Each click restyles both cards, so exactly one shows the selected look after any
            // click.
            selectedIndex = 0
            requireView().findViewById<View>(ViewIds.card_1).styleCard(true)
            requireView().findViewById<View>(ViewIds.card_2).styleCard(false)
        }
        requireView().findViewById<View>(ViewIds.card_2).setOnSingleClickListener {
            selectedIndex = 1
            requireView().findViewById<View>(ViewIds.card_2).styleCard(true)
            requireView().findViewById<View>(ViewIds.card_1).styleCard(false)
        }

        requireView().findViewById<ShadowButton3D>(ViewIds.sb_buy).setOnSingleClickListener {
            // 回调当前选中的卡片索引
            onCardSelected(selectedIndex.toInt())
        }
    }

    /**
     * A selected card gets the highlighted background and yellow text, while an unselected one
     * gets the plain background and dark text. When the dialog has no context, every text view
     * falls back to white.
     */
    private fun View.styleCard(selected: Boolean) {
        val bg = if (selected) R.drawable.shape_pass_card_bg else R.drawable.shape_corner12_color_f6f7f9
        val textColor = if (selected) R.color.yellow_ffdf36 else R.color.color_221f30
        this.setBackgroundResource(bg)
        findViewById<TextView>(ViewIds.tv_desc).setTextColor(this@Pay365Dialog.context?.resources?.getColor(textColor) ?: Color.WHITE)
        findViewById<TextView>(ViewIds.tv_title).setTextColor(this@Pay365Dialog.context?.resources?.getColor(textColor) ?: Color.WHITE)
        findViewById<TextView>(ViewIds.tv_price).setTextColor(this@Pay365Dialog.context?.resources?.getColor(textColor) ?: Color.WHITE)
        findViewById<TextView>(ViewIds.tv_sign).setTextColor(this@Pay365Dialog.context?.resources?.getColor(textColor) ?: Color.WHITE)
    }
}
