/*
 * Shows a bottom sheet of like styles by placing a `PostJalmeRioListFragment` in `fl_content` and
 * passing it this dialog's `onSelect` callback and arguments. The sheet closes when either of two
 * payment events arrives on `LiveEventBus`.
 */
package app.jalmerio

import android.os.Bundle
import android.widget.TextView
import app.ui.base.BaseBottomDialog
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.JalmeRioBean
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.DimenUtil

/**
 * Bottom dialog that hosts `PostJalmeRioListFragment` and closes itself on payment events.
 */
class ChooseJalmeRioDialog : BaseBottomDialog() {

    /**
     * Set this before the view is ready, because `showJalmeRioList` copies the current value into
     * the child fragment once.
     */
    var onSelect: (jalmeRioBean: JalmeRioBean) -> Unit = {}
    override fun getLayoutId(): Int {
        return R.layout.dialog_choose_like_style
    }

    private fun showJalmeRioList() {
        childFragmentManager.beginTransaction()
            .replace(R.id.fl_content, PostJalmeRioListFragment().apply {
                onSelect = this@ChooseJalmeRioDialog.onSelect
                // The dialog's own arguments carry through to the list, which reads
                // `key_current_like_style` and `IntentKeys.mainColor` from them.
                arguments = this@ChooseJalmeRioDialog.arguments
            })
            .commit()
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        showJalmeRioList()
        requireView().findViewById<TextView>(com.valtemex.melody.R.id.tv_title)
            .text = StringManifest.toXmlString(R.string.choose_my_like_style)

        observeDismissEvents()
    }

    /**
     * The sheet height is fixed at 400 dp, converted to pixels for the current screen density.
     */
    override fun getDialogHeight(): Int = DimenUtil.dpToPx(400)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setupBottomSheetWindow() {
        super.setupBottomSheetWindow()
    }

    /**
     * The dialog is the lifecycle owner, so both observers stop when the dialog is destroyed.
     */
    private fun observeDismissEvents() {
        // 支付成功或刷新支付信息时关闭弹窗
        LiveEventBus.get().with("KEY_INDIPENDEDT_PAY_SUCCESS")
            .observe(this) { dismissOnPaySuccess(it) }

        LiveEventBus.get().with("KEY_REFRESH_USER_PAY_INFO")
            .observe(this) { dismissOnRefresh(it) }
    }

    private fun dismissOnPaySuccess(it: Any?) {
        // `dismissAllowingStateLoss` lets a close still happen when an event arrives after
        // instance state was saved, where a plain dismiss would throw.
        dismissAllowingStateLoss()
    }

    private fun dismissOnRefresh(it: Any?) {
        dismissAllowingStateLoss()
    }
}
