/*
 * Bottom sheet, 400dp tall and titled with the click-effect string, that hosts a click-effect list
 * fragment. It closes itself when a payment-success or pay-info-refresh event arrives on
 * LiveEventBus.
 */
package app.jalmerio

import android.os.Bundle
import android.widget.TextView
import app.ui.base.BaseBottomDialog
import com.valtemex.melody.utils.DimenUtil
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.ClickEffectBean
import com.valtemex.melody.utils.liveeventbus.LiveEventBus

/**
 * <pre>
 *     desc  : 风格选择面板
 * </pre>
 */

class JalmeRioDialog : BaseBottomDialog() {

    /**
     * This callback is handed to the fragment when the view becomes ready, so it must be set
     * before then.
     */
    var styleSelectedListener: ((effect: ClickEffectBean.EffectBean) -> Unit) = {}
    override fun getLayoutId(): Int {
        return R.layout.dialog_choose_like_style
    }

    override fun getDialogHeight(): Int {
        return DimenUtil.dp(400)
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        showStyleFragment()
        requireView().findViewById<TextView>(R.id.tv_title).text = getString(R.string.choose_click_effect)
        observeEvents()
    }

    private fun showStyleFragment() {
        val fragmentManager = childFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // A fresh fragment is created on each onViewReady with this dialog's arguments, replacing
        // whatever fl_content held.
        val jalmeRioListFragment = JalmeRioListFragment()
        jalmeRioListFragment.onEffectClick = styleSelectedListener
        jalmeRioListFragment.arguments = this.arguments
        transaction.replace(R.id.fl_content, jalmeRioListFragment)
        transaction.commit()
    }

    private fun observeEvents() {
        // Events are observed with the dialog as lifecycle owner. Payloads are ignored, and either
        // event dismisses the dialog, allowing state loss so dismissal does not throw if the host
        // state is already saved.
        LiveEventBus.get().with("KEY_INDIPENDEDT_PAY_SUCCESS").observe(this) {
            onPayResult(it)
        }
        LiveEventBus.get().with("KEY_REFRESH_USER_PAY_INFO").observe(this) {
            onRefreshPayInfo(it)
        }
    }

    private fun onPayResult(any: Any?) {
        dismissAllowingStateLoss()
    }

    private fun onRefreshPayInfo(any: Any?) {
        dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
