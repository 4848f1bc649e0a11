/*
 * Bottom sheet, 400dp tall, that puts the effect list fragment into fl_content. The list receives
 * this dialog's arguments and its onEffectSelected callback. The dialog closes itself when either
 * payment bus event arrives. onViewReady embeds the list, sets the title and subscribes to the
 * bus.
 */
package app.jalmerio

import android.os.Bundle
import app.ui.base.BaseBottomDialog
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.ScreenEffectBean
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.dpToPx
import kotlinx.android.synthetic.main.dialog_choose_like_style.*

class JalmeRioDialog2 : BaseBottomDialog() {

    // This is copied into the child fragment when showEffectList runs, so it must be assigned
    // before onViewReady. Later assignments don't reach the list.
    var onEffectSelected: (ScreenEffectBean.EffectBean) -> Unit = {}

    private fun showEffectList() {
        childFragmentManager.beginTransaction().run {
            replace(R.id.fl_content, JalmeRioListFragment2().apply {
                onEffectSelected = this@JalmeRioDialog2.onEffectSelected
                arguments = this@JalmeRioDialog2.arguments
            })
            commit()
        }
    }


    private fun observeBusEvents() {
        // Both observers are tied to this dialog's lifecycle. Each event dismisses while allowing
        // state loss, so closing after the state is saved does not throw.
        LiveEventBus.get().with("KEY_INDIPENDEDT_PAY_SUCCESS").observe(this) {
            onIndependentPaySuccess(it)
        }
        LiveEventBus.get().with("KEY_REFRESH_USER_PAY_INFO").observe(this) {
            onRefreshPayInfo(it)
        }
    }

    private fun onIndependentPaySuccess(any: Any?) {
        dismissAllowingStateLoss()
    }

    private fun onRefreshPayInfo(any: Any?) {
        dismissAllowingStateLoss()
    }

    override fun getDialogHeight(): Int = 400.dpToPx()


    override fun getLayoutId(): Int {
        return R.layout.dialog_choose_like_style
    }

    override fun setupBottomSheetWindow() {
        super.setupBottomSheetWindow()
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        showEffectList()
        tv_title.text = getString(R.string.choose_screen_effect)
        observeBusEvents()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
