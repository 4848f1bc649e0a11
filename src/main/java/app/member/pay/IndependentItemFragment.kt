/*
 * Shows the separately purchasable privileges returned by UserProfileViewModel. onViewReady
 * subscribes to the privilege result and then requests it, and each success rebuilds the ll_root
 * container from scratch. The container gets, in order: one SeparatePrivilegeView for already
 * purchased items when there are any, one PrivilegeChooseView per group, and a tappable service
 * agreement line. Choosing an item in any group passes the whole group list to groupsCallback,
 * which a host sets through setGroupsCallback. The reward activity's jumpText decides whether the
 * host activity, or else a SeparatelyBuyFragment parent, shows its free purchase button.
 */
package app.member.pay

import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.api.DevConfig
import app.profile.viewmodel.UserProfileViewModel
import app.ui.base.BaseFragment
import app.ui.privilege.PrivilegeChooseView
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.vip.IndependentPrivilegeBean
import com.valtemex.melody.api.restapi.model.vip.IndependentPrivilegeGroupBean
import com.valtemex.melody.ui.user.vip_center.VipMemberCenterActivity
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.extension.append
import com.valtemex.melody.utils.extension.beginAppend
import com.valtemex.melody.utils.extension.done
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.weiget.ui.vip.SeparatePrivilegeView
import com.valtemex.melody.utils.DimenUtil

/**
 * 功能：用于展示独立购买的权益
 */
class IndependentItemFragment : BaseFragment() {
    // 创建 lazy 失败时退回到直接实例化 ViewModel
    private val viewModel: UserProfileViewModel by runCatching {
        lazy { ViewModelProvider(this).get(UserProfileViewModel::class.java) }
    }.getOrElse {
        it.printStackTrace()
        // The fallback instance is built by reflection through the no-argument constructor, so
        // ViewModelProvider does not scope it.
        lazy { UserProfileViewModel::class.java.newInstance() }
    }

    /**
     * 选择权益时回调，传出全部权益分组
     */
    private var groupsCallback: (List<IndependentPrivilegeGroupBean>) -> Unit = {}

    override fun getPageName(): String = "SeparatelyItemFragment"

    override fun getLayoutId(): Int {
        return R.layout.fragment_separately_item
    }

    /**
     * 加载权益列表
     */
    override fun onViewReady(savedInstanceState: Bundle?) {
        // The observer is attached before the request at the end of this method, so the first
        // result already has a subscriber. It stays tied to this fragment's lifecycle.
        viewModel.getIndependentPrivilegeResult().observeState(this) {
            onSuccess {
                val layout = requireView().findViewById<LinearLayout>(com.valtemex.melody.R.id.ll_root)
                // Clearing the container first keeps a refresh from stacking a second copy of
                // every row.
                layout.removeAllViews()

                // 如果独立购买的权益中，存在已经购买的，则置顶
                if (!it.purchased.isNullOrEmpty()) {
                    // If the fragment has lost its context, return@onSuccess abandons the rest of
                    // the render. That includes the groups, the agreement text and the button
                    // update.
                    val view = context?.let(::SeparatePrivilegeView) ?: return@onSuccess
                    layout.addView(view)
                    // Binding is posted to the layout's message queue, so it runs after the view
                    // has been added. renderPurchased checks purchased again before binding.
                    layout.post {
                        renderPurchased(view, it)
                    }
                }

                // 渲染待支付的列表
                it.groups?.forEach { group ->
                    val view = context?.let(::PrivilegeChooseView) ?: return@onSuccess
                    layout.addView(view)
                    layout.post {
                        renderGroup(view, group)
                    }
                    // The chosen item is ignored. The callback receives the full groups list of
                    // this response, or an empty list when groups is null.
                    view.onItemChoose = { _ ->
                        groupsCallback(it.groups ?: emptyList())
                    }
                }

                // 会员服务协议
                val textView: TextView = context?.let(::TextView) ?: return@onSuccess
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                params.gravity = Gravity.CENTER
                textView.setPadding(0, DimenUtil.dp2px(20), 0, DimenUtil.dp2px(20))
                layout.addView(textView, params)
                textView.setBackgroundColor(textView.resources.getColor(R.color.background_gray_f6f7f9))
                textView.textSize = 12f
                textView.gravity = Gravity.CENTER
                textView.beginAppend()
                    .append(getString(R.string.pay_member_service_protocol),
                        textView.resources.getColor(R.color.main_color_purple_694bff)
                    ) {
                        // DevConfig.isDebugService selects the development or the production
                        // agreement page. The page opens with the agreement string as its title.
                        val url = if (DevConfig.isDebugService) {
                            "http://dev.app.example/about/paid"
                        } else {
                            "https://app.example/about/paid"
                        }
                        CommonUtil.openUrl(
                            textView.context,
                            url,
                            StringManifest.toXmlString(R.string.pay_member_service_protocol)
                        )
                    }
                    .done()

                // The host decides where the free purchase state goes: straight to a
                // VipMemberCenterActivity, otherwise to a SeparatelyBuyFragment parent. Any other
                // host gets no update.
                val viewParent = requireContext() as? VipMemberCenterActivity
                if (viewParent != null) {
                    // A null or empty jumpText hides the button and passes empty text and scheme.
                    // Otherwise the button shows jumpText with the scheme, or with an empty scheme
                    // when the scheme is null.
                    if (!it.rewardActivity?.jumpText.isNullOrEmpty()) {
                        viewParent.updateBuyFreeButton(
                            true,
                            it.rewardActivity?.jumpText ?: StringManifest.toXmlString(
                                R.string.buy_for_free
                            ),
                            it.rewardActivity?.scheme ?: ""
                        )
                    } else {
                        viewParent.updateBuyFreeButton(false, "", "")
                    }
                } else {
                    //如果父 Fragment 是 SeparatelyBuyFragment，将状态通过父 Fragment 传出去
                    val parentFragment = parentFragment
                    if (parentFragment is SeparatelyBuyFragment) {
                        if (!it.rewardActivity?.jumpText.isNullOrEmpty()) {
                            parentFragment.showFreePay(
                                true,
                                it.rewardActivity?.jumpText ?: StringManifest.toXmlString(
                                    R.string.buy_for_free
                                ),
                                it.rewardActivity?.scheme ?: ""
                            )
                        } else {
                            parentFragment.showFreePay(false, "", "")
                        }
                    }
                }
            }
            // A failure only shows a toast. Rows rendered earlier stay in place, because the
            // layout is cleared only on success.
            onError {
                this@IndependentItemFragment.showErrorToast(it)
            }
        }
        viewModel.getIndependentPrivilege()
    }

    private fun renderPurchased(view: SeparatePrivilegeView, bean: IndependentPrivilegeBean) {
        val purchased = bean.purchased ?: return
        view.bindPurchased(purchased)
    }

    private fun renderGroup(view: PrivilegeChooseView, bean: IndependentPrivilegeGroupBean) {
        view.bindData(bean)
    }

    /**
     * The new result is rendered by the observer set in onViewReady, which clears and rebuilds the
     * whole list.
     */
    fun refresh() {
        viewModel.getIndependentPrivilege()
    }

    /**
     * This replaces the default no-op, and only the latest callback is kept. The field is read
     * each time an item is chosen, so a callback set after rendering still takes effect.
     */
    fun setGroupsCallback(callback: (List<IndependentPrivilegeGroupBean>) -> Unit) {
        this.groupsCallback = callback
    }

    fun getGroupsCallback(): (List<IndependentPrivilegeGroupBean>) -> Unit {
        return groupsCallback
    }
}
