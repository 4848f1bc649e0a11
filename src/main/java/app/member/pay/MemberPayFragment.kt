/*
 * Shows the membership purchase page: a list filled in a fixed order by chained view-model
 * requests, a price summary for the chosen plan, and a buy button that starts payment and then
 * refreshes account state. The banner response adds the optional banner and a title, then requests
 * the plans. The plan response adds the plans, then requests privileges, and the privilege
 * response adds them, a bottom tip and the free-pay hint. Picking a plan stores it in payInfo,
 * which the buy button reads. After a successful payment, refresh events are posted and, 300 ms
 * later, the profile is reloaded and a dialog is chosen by whether the user was already VIP.
 */
package app.member.pay

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.scheme.SchemeRouter
import app.ui.base.BaseActivity2
import app.ui.base.BaseFragment
import app.ui.dialog.VipNewCommerDialog
import app.ui.dialog.paysuccess.ContinuePaySuccessDialog
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.model.vip.RewardActivityBean
import com.valtemex.melody.api.restapi.model.vip_member.VipPaymentInfoBean
import com.valtemex.melody.api.restapi.model.vip_member.VipPaymentTopInfoBean
import com.valtemex.melody.ui.user.vip_center.VipMemberCenterActivity
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.PayUtils
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.setOnSingleClickListenerWithAnim
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.manager.ActivityStackManager
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.utils.tracking.TrackingSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import f.b0.a.a.payment.CashManager

/**
 * Tracking calls and the scroll flag go through safe casts to VipMemberBaseFragment, so under any
 * other parent they are skipped without error.
 */
class MemberPayFragment : BaseFragment() {

    private var viewModel: VipMemberViewModel? = null
    private var adapter: VipPayAdapter? = null
    /**
     * Null until the adapter reports a selection; the buy button refuses to pay while it is null.
     */
    private var payInfo: VipPaymentInfoBean? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_member_pay
    }

    override fun getPageName(): String {
        return "MemberPayFragment"
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        initViewModel()
        observeViewModel()

        // 如果是续费用户，立即购买文案改一下
        if (AccountManager.getCurrentUserInfo().vipLevelInfo >= 1) {
            requireView().findViewById<TextView>(ViewIds.tv_pay_vip).text = StringManifest.toXmlString(R.string.continue_buy_member_now)
        } else {
            requireView().findViewById<TextView>(ViewIds.tv_pay_vip).text = StringManifest.toXmlString(R.string.buy_member_now)
        }

        requireView().findViewById<RecyclerView>(ViewIds.rv_vip).layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)

        // Any drag by the user sets isOp to 1 on the parent; nothing in this class resets it.
        requireView().findViewById<RecyclerView>(ViewIds.rv_vip).addOnScrollListener(object : RecyclerView.OnScrollListener() {
           override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
               super.onScrollStateChanged(recyclerView, newState)
               if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                   (parentFragment as? VipMemberBaseFragment)?.isOp = 1
               }
            }
        })

        adapter = VipPayAdapter(requireContext()).apply {
            // The adapter's selection callback is the only path that sets payInfo and the price
            // texts.
            onPaymentSelected = {
                showPayInfo(it)
            }
        }

        requireView().findViewById<RecyclerView>(ViewIds.rv_vip).adapter = adapter
        // Must run after the adapter is attached and the observers are registered, because it adds
        // the first row and fires the banner request that starts the loading chain.
        addTopHeader()

        requireView().findViewById<TextView>(ViewIds.tv_pay_vip).setOnSingleClickListenerWithAnim {
            val info = payInfo
            if (info == null) {
                showToast(StringManifest.toXmlString(R.string.please_choose_a_effective_pay_item))
            } else {
                // The callbacks below capture this info, so a later change of selection does not
                // alter what is logged or tracked for this payment.
                CashManager.startPay(
                    requireContext(),
                    info.id.toInt(),
                    info.currentAmount.toInt(),
                    1,
                    observer = {

                        onSuccess {
                            // The success handling runs on the main dispatcher, where the toast is
                            // shown and the delayed refresh is posted.
                            CoroutineScope(Dispatchers.Main).launch {
                                TrendLog.d("buy", "pay success for id:${info.id}-${info.currentAmount}")
                                showToast(StringManifest.toXmlString(R.string.pay_success))
                                (parentFragment as? VipMemberBaseFragment)?.trackBuySuccess(info.currentAmount.toInt(), "vip")
                                // 在发送刷新消息之前，记录购买成功前用户是否已是会员
                                val wasJustOpenVipSupport = AccountManager.getCurrentUserInfo().isVip
                                LiveEventBus.get().with("KEY_REFRESH_MEMBER_STATUS").post()
                                LiveEventBus.get().with("refresh_home_data").post()
                                LiveEventBus.get().with("KEY_REFRESH_USER_PAY_INFO").post()
                                KVPrefs.putInt("KEY_IS_PURCHASE", 1)
                                KVPrefs.putInt("KEY_IS_PURCHASE_365", 1)
                                // Waits 300 ms after the refresh posts before reloading the
                                // profile; wasJustOpenVipSupport is true when the user was already
                                // VIP, as on a renewal, and then ContinuePaySuccessDialog is used
                                // instead of the newcomer dialog.
                                Handler(Looper.getMainLooper()).postDelayed({
                                    refreshAfterPay(wasJustOpenVipSupport)
                                }, 300)
                            }
                        }
                        onError {
                            // On failure payInfo is kept, so the user can press the button again
                            // for the same plan.
                            TrendLog.d("buy", "pay error for id:${info.id}-${info.currentAmount}")
                            showToast(StringManifest.toXmlString(R.string.pay_error))
                            (parentFragment as? VipMemberBaseFragment)?.trackBuyFail(info.currentAmount.toInt(), "vip")
                        }
                    }
                )
                (parentFragment as? VipMemberBaseFragment)?.trackClickBuyButton(info.currentAmount.toInt(), "vip")
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    private fun showRewardBanner(bean: RewardActivityBean?) {
        // A null bean or an empty jumpText hides the hint; otherwise jumpText is shown, and a null
        // scheme becomes an empty string, which makes the click do nothing.
        if (bean?.jumpText.isNullOrEmpty()) {
            setupFreePay(false, "", "")
        } else {
            val text = bean?.jumpText ?: StringManifest.toXmlString(R.string.pay_for_free)
            setupFreePay(true, text, bean?.scheme ?: "")
        }
    }

    private fun addTopHeader() {
        // Row type 5 is always the first item in the list; requestBanners(1) fires the bannerList
        // observer, which continues the chain.
        val topBean = VipPaymentTopInfoBean(5)
        adapter?.addData(topBean)
        viewModel?.requestBanners(1)
    }


    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(VipMemberViewModel::class.java)
    }

    private fun observeViewModel() {
        // Last step of the chain: each privilege is tagged type 2 and appended, then a type 4 tip
        // row closes the list. On failure only a toast is shown, so the tip row and the free-pay
        // hint are never set.
        viewModel?.vipPrivilegeList?.observe(viewLifecycleOwner) { result ->
            if (result.isSuccess && result.result != null) {
                result.result?.let { r ->
                    r.list.forEach {
                        adapter?.apply {
                            it.type = 2
                            addData(it)
                        }
                    }
                    val showBottomTip = VipPaymentTopInfoBean(4)
                    adapter?.addData(showBottomTip)
                    showRewardBanner(r.rewardActivity)
                }
            } else {
                showErrorToast(result.exception)
            }
        }

        // Tags the payment info as row type 1 and only then requests privileges, so privilege rows
        // always follow it; a failed payment request ends the chain there.
        viewModel?.vipPaymentList?.observe(viewLifecycleOwner) { result ->
            if (result.isSuccess && result.result != null) {
                result.result?.let {
                    it.type = 1
                    adapter?.addData(it)
                    viewModel?.requestVipPrivilege()
                }
            } else {
                showErrorToast(result.exception)
            }
        }

        // Every branch ends by requesting the same four plan keys, so a banner failure does not
        // block the plans. The type 7 title gets isTop = true when no banner row precedes it, that
        // is on an empty list or an error.
        viewModel?.bannerList?.observe(viewLifecycleOwner) { result ->
            val list = listOf(
                "vip_1_month","vip_3_month","vip_6_month",
                "vip_12_month"
            )

            if (result.isSuccess && result.result != null) {
                val bannerList = result.result
                if (bannerList == null || bannerList.list.isNullOrEmpty()) {
                    val bannerTitle = VipPaymentTopInfoBean(7).apply {
                        isTop = true
                    }
                    adapter?.addData(bannerTitle)
                    viewModel?.requestVipPayments(list)
                } else {
                    // 添加banner数据
                    bannerList.type = 6
                    adapter?.addData(bannerList)

                    // 添加次banner文案
                    val bannerTitle = VipPaymentTopInfoBean(7)
                    adapter?.addData(bannerTitle)
                    viewModel?.requestVipPayments(list)
                }
            } else {
                val bannerTitle = VipPaymentTopInfoBean(7)
                adapter?.apply {
                    bannerTitle.isTop = true
                    addData(bannerTitle)
                }

                viewModel?.requestVipPayments(list)
                showErrorToast(result.exception)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showPayInfo(i: VipPaymentInfoBean) {
        // Stored first so the buy button pays for the latest selection.
        payInfo = i

        requireView().findViewById<TextView>(ViewIds.tv_money).text = PayUtils.getMoneyDisplayStr(i.currentAmount)

        // For example, originalAmount 3000 and currentAmount 2000 give 1000, shown after a yen
        // sign; equal amounts give 0 and hide both discount views.
        val discountPrice = i.originalAmount - i.currentAmount
        if (discountPrice > 0) {
            requireView().findViewById<TextView>(ViewIds.tv_money_discount).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.tv_money_discount_num).text = "\u00A5${PayUtils.getMoneyDisplayStr(discountPrice)}"
            requireView().findViewById<TextView>(ViewIds.tv_money_discount_num).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(ViewIds.tv_money_discount).visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.tv_money_discount_num).visibility = View.GONE
        }
    }

    /**
     * 设置免费支付提示文案样式
     */
    private fun setupFreePay(show: Boolean, text: String, scheme: String) {
        if (show) {
            requireView().findViewById<TextView>(ViewIds.tv_free_pay).apply {
                visibility = View.VISIBLE
                setText(text)
                setOnSingleClickListener {
                    if (scheme.isNotEmpty()) {
                        // The context is cast to BaseActivity2, so with any other host activity
                        // the click throws ClassCastException.
                        SchemeRouter.handleScheme(requireContext() as BaseActivity2, Uri.parse(scheme), TrackingSource.OTHER_PAGE)
                    }
                }
            }
        } else {
            requireView().findViewById<TextView>(ViewIds.tv_free_pay).apply {
                visibility = View.GONE
                setText("")
                // Replaces any earlier listener with a no-op, so a hidden hint keeps no old
                // scheme.
                setOnSingleClickListener {

                }
            }
        }
    }

    private fun refreshAfterPay(wasJustOpenVipSupport: Boolean) {
        if (!wasJustOpenVipSupport) {
            // User was not VIP before paying: reload the profile, store it, then show the newcomer
            // dialog, whose dismissal opens the member center and finishes the host activity.
            // runCatching swallows request failures, so in that case no dialog appears.
            CoroutineScope(Dispatchers.Main).launch {
                runCatching {
                    RequestManager.getInstance().apiService.getUserProfile().dataConvert()
                }.onSuccess { r ->
                    if (r.isSuccess && r.result != null) {
                        r.result?.let { userInfo ->
                            // 更新用户信息
                            AccountManager.setCurrentUserInfo(userInfo)
                            // The profile is stored even if the fragment is gone; the dialog is
                            // skipped when detached or after state save, where showNow would
                            // throw.
                            if (!this@MemberPayFragment.isAdded || this@MemberPayFragment.isStateSaved) return@let

                            VipNewCommerDialog().apply {
                                dismissAction2 = {
                                    Routers.toMemberCenterPage(this@MemberPayFragment.requireContext())
                                    this@MemberPayFragment.finishHostActivity()
                                }
                            }.showNow(this@MemberPayFragment.childFragmentManager, "")
                        }
                    }
                }
            }
        } else {
            // Renewal path: the same profile reload and guard, but ContinuePaySuccessDialog is
            // shown instead.
            CoroutineScope(Dispatchers.Main).launch {
                kotlin.runCatching {
                    RequestManager.getInstance().apiService.getUserProfile().dataConvert()
                }.onSuccess { r ->
                    if (r.isSuccess && r.result != null) {
                        r.result?.let { userInfo ->
                            // 更新用户信息
                            AccountManager.setCurrentUserInfo(userInfo)
                            if (!this@MemberPayFragment.isAdded || this@MemberPayFragment.isStateSaved) return@let

                            ContinuePaySuccessDialog().apply {
                                onDismissCallback = {
                                    runCatching {
                                        // Finishes every VipMemberCenterActivity on the stack
                                        // before routing to the member center; runCatching keeps
                                        // an error while walking the stack from stopping the
                                        // routing and finishing below.
                                        ActivityStackManager.getActivityStack()?.forEach {
                                            if (it is VipMemberCenterActivity) {
                                                it.finish()
                                            }
                                        }
                                    }
                                    Routers.toMemberCenterPage(this@MemberPayFragment.requireContext())
                                    this@MemberPayFragment.finishHostActivity()
                                }
                            }.showNow(childFragmentManager, "")
                        }
                    }
                }
            }
        }


    }
}
