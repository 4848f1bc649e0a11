/*
 * A 372dp bottom dialog that places a PostBackgroundListFragment into fl_content once its view is
 * ready. It hands the fragment its own arguments and its onSelect callback. It closes itself when
 * either of two event bus keys fires.
 */
package app.jalmerio

import android.os.Bundle
import app.ui.base.BaseBottomDialog
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.PostBgCardBean
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.DimenUtil

class ChoosePostBackgroundDialog : BaseBottomDialog() {

    /**
     * An existing instance is reused. Its arguments and callback are reassigned each time
     * showChildFragment runs.
     */
    var childFragment: PostBackgroundListFragment? = null

    // 卡片背景选中回调
    var onSelect: (PostBgCardBean) -> Unit = {}

    private fun showChildFragment() {
        val transaction = childFragmentManager.beginTransaction()
        if (childFragment == null) childFragment = PostBackgroundListFragment()
        childFragment?.arguments = arguments
        // The callback is copied here, so onSelect must be set before onViewReady. Later changes
        // do not reach the child.
        childFragment?.onItemClick = onSelect
        childFragment?.let {
            transaction.replace(R.id.fl_content, it)
            transaction.commit()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_choose_post_background
    }

    override fun getDialogHeight(): Int {
        return DimenUtil.dp(372)
    }

    override fun onViewReady(bundle: Bundle?) {
        showChildFragment()
        observeEvents()
    }

    private fun observeEvents() {
        // 拉起独立支付页成功后，关闭弹窗
        LiveEventBus.get().with("KEY_INDIPENDEDT_PAY_SUCCESS").observe(this) {
            dismissOnPaySuccess(it)
        }
        // 刷新用户支付信息时，关闭弹窗
        LiveEventBus.get().with("KEY_REFRESH_USER_PAY_INFO").observe(this) {
            dismissOnRefresh(it)
        }
    }

    private fun dismissOnPaySuccess(obj: Any?) {
        dismissAllowingStateLoss()
    }

    private fun dismissOnRefresh(obj: Any?) {
        dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
