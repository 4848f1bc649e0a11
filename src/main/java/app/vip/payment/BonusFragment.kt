/*
 * Shows a screen where the user buys AI points from a grid of paid options and earns more by
 * watching a reward ad or inviting friends. onViewReady sets up the views and two fragment-scoped
 * view models, then subscribes to their LiveData and starts the loads for payment options, bonus
 * tasks and the user profile. The observers handle the results: the payment list fills the grid
 * and preselects its first entry, the task list fills the ad and invite cards, and the profile
 * fills the point balance. A completed ad is reported through finishAd, and when that succeeds
 * both the profile and the task list reload.
 */
package app.vip.payment

import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.pay.cash.PayCashViewModel
import app.profile.viewmodel.UserProfileViewModel
import app.ui.base.BaseActivity2
import app.ui.base.BaseFragment
import com.pelroza.space.R
import com.valtemex.melody.MainApplication
import com.valtemex.melody.R.id.iv_ad_icon
import com.valtemex.melody.R.id.iv_back
import com.valtemex.melody.R.id.iv_invite_friend
import com.valtemex.melody.R.id.ll_pay
import com.valtemex.melody.R.id.rv_bonus
import com.valtemex.melody.R.id.tv_bonus
import com.valtemex.melody.R.id.tv_cl_desc
import com.valtemex.melody.R.id.tv_cl_invite_desc
import com.valtemex.melody.R.id.tv_cl_invite_title
import com.valtemex.melody.R.id.tv_cl_title
import com.valtemex.melody.R.id.tv_click
import com.valtemex.melody.R.id.tv_invite_me
import com.valtemex.melody.R.id.tv_watch_ad
import com.valtemex.melody.account.UserInfo
import com.valtemex.melody.api.restapi.model.BonusTaskBean
import com.valtemex.melody.api.restapi.model.BonusTaskListBean
import com.valtemex.melody.api.restapi.model.vip_member.SVIPPaymentListInfoBean
import com.valtemex.melody.api.restapi.model.vip_member.SVipPaymentInfoBean
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.ad.ADManager
import com.valtemex.melody.utils.extension.append
import com.valtemex.melody.utils.extension.beginAppend
import com.valtemex.melody.utils.extension.done
import com.valtemex.melody.utils.extension.hideLoading
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showLoading
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import f.b0.a.a.payment.CashManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BonusFragment : BaseFragment() {
    /**
     * These five fields hold the current selection that the pay button sends. selectPayment and a
     * grid tap overwrite all five together, and they stay zero until either one runs.
     */
    private var mdseType = 0
    private var mdseId = 0L
    /**
     * currentPrice is in hundredths of priceYuan, so 600 becomes 6.0.
     */
    private var currentPrice = 0
    private var aiPoint = 0
    private var priceYuan = 0.0
    private var bonusViewModel: PayCashViewModel? = null
    private var userViewModel: UserProfileViewModel? = null
    private var adapter: BaseQuickAdapter<SVipPaymentInfoBean, BaseQuickViewHolder>? = null

    /**
     * Only reports the completed ad through finishAd. The task list reloads later, when the
     * finishAdResult observer sees success.
     */
    private fun reloadTasks() {
        bonusViewModel?.finishAd()
    }

    /**
     * The profile result reaches the getUserInfoResult observer, which updates the balance shown
     * in tv_bonus.
     */
    private fun resetUserLiveData() {
        userViewModel?.requestUserProfile(null)
    }

    override fun getLayoutId(): Int = R.layout.fragment_bonus
    override fun getPageName(): String = "BonusFragment"

    /**
     * Builds the line under tv_click as plain text followed by a red, tappable agreement label.
     * Tapping the label opens the recharge agreement page through CommonUtil.openUrl.
     */
    private fun showAiPointAgreement() {
        val tvClick = requireView().findViewById<TextView>(tv_click)
        tvClick.beginAppend()
            .append("购买AI点数永久有效，购买即同意")
            .append(
                "AI点数充值协议",
                resources.getColor(R.color.red_FF5C5C)
            ) {
                CommonUtil.openUrl(
                    requireContext(),
                    "https://app.example/about/airecharge?theme=white",
                    "AI点数充值协议"
                )
            }
            .done()
    }

    /**
     * A clickable span that opens its url with an empty title. It draws in a fixed colour with no
     * underline.
     */
    inner class UrlSpan(val url: String) : ClickableSpan() {
        override fun onClick(widget: View) {
            CommonUtil.openUrl(requireContext(), url, "")
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = -0x96b401
            ds.isUnderlineText = false
        }
    }

    /**
     * Fills the ad card from a type 1 task. Each rebind sets a new click listener, so taps always
     * see the latest bean and its finished flag.
     */
    private fun bindAdTask(bean: BonusTaskBean) {
        requireView().findViewById<ImageView>(iv_ad_icon).setImageResource(R.mipmap.ic_ad)
        requireView().findViewById<TextView>(tv_cl_title).text = bean.name
        requireView().findViewById<TextView>(tv_cl_desc).text = bean.description
        requireView().findViewById<TextView>(tv_watch_ad).text = bean.jumpText
        requireView().findViewById<TextView>(tv_watch_ad).setOnSingleClickListener {
            if (bean.finished) {
                showToast("次数已经用完")
            } else {
                showLoading()
                // The host must be a BaseActivity2, or this cast throws ClassCastException.
                ADManager.beginSendTimeAd(requireContext() as BaseActivity2) {
                    // The loading indicator shown on tap is hidden once the ad starts playing, or
                    // in onAdError if it fails.
                    it.onAdStartPlay { hideLoading() }
                    it.onAdFinishPlay {
                        // The toast goes through a main-dispatcher coroutine with the application
                        // context, so it runs on the main thread whichever thread calls
                        // onAdFinishPlay.
                        CoroutineScope(Dispatchers.Main).launch {
                            Toast.makeText(
                                MainApplication.requireInstance(),
                                MainApplication.requireInstance().getString(R.string.finish_ad),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                        reloadTasks()
                    }
                    // Cancelling the ad grants nothing and shows nothing.
                    it.onAdCancel {}
                    it.onAdError {
                        hideLoading()
                        showToast("广告加载失败")
                    }
                }
            }
        }
    }

    /**
     * Fills the invite card from a type 2 task. An unfinished task opens the invite screen and
     * passes the task's unitAiPoints along.
     */
    private fun bindInviteTask(bean: BonusTaskBean) {
        requireView().findViewById<ImageView>(iv_invite_friend)
            .setImageResource(R.mipmap.ic_invite_friend_icona)
        requireView().findViewById<TextView>(tv_cl_invite_title).text = bean.name
        requireView().findViewById<TextView>(tv_cl_invite_desc).text = bean.description
        requireView().findViewById<TextView>(tv_invite_me).text = bean.jumpText
        requireView().findViewById<TextView>(tv_invite_me).setOnSingleClickListener {
            if (bean.finished) {
                showToast("次数已经用完")
            } else {
                Routers.toInviteCodeNew(requireContext(), bean.unitAiPoints)
            }
        }
    }

    /**
     * The bonusTaskList observer rebinds both cards, which picks up new finished flags.
     */
    fun refreshData() {
        bonusViewModel?.loadBonusTaskList()
    }

    private fun showAiPoint(info: UserInfo) {
        requireView().findViewById<TextView>(tv_bonus).visibility = View.VISIBLE
        requireView().findViewById<TextView>(tv_bonus).text = info.aiPoint.toString()
    }


    /**
     * All observers use the fragment itself as lifecycle owner, so they stay registered until the
     * fragment is destroyed.
     */
    private fun observeViewModels() {
        bonusViewModel?.bonusTaskList?.observe(this) { result ->
            if (result.isSuccess && result.result != null) {
                val taskListBean = result.result as BonusTaskListBean? ?: return@observe
                // Null entries and types other than 1 or 2 are skipped. Two tasks of the same type
                // both bind the same views, so the later one wins.
                taskListBean.list?.forEach {
                    if (it?.type == 1) {
                        bindAdTask(it)
                    } else if (it?.type == 2) {
                        bindInviteTask(it)
                    }
                }
            }
        }

        bonusViewModel?.svipPaymentList?.observe(this) { result ->
            if (result.isSuccess && result.result != null) {
                // The first option is marked chosen and selected before setNewData, so the grid
                // shows it highlighted and the pay fields match it. With an empty list, getOrNull
                // returns null, nothing is selected and the fields keep their old values.
                val listBean = result.result as SVIPPaymentListInfoBean?
                listBean?.list?.getOrNull(0)?.let {
                    it.choosed = true
                    selectPayment(it)
                }
                adapter?.setNewData(listBean?.list)
                adapter?.notifyDataSetChanged()
            }
        }

        userViewModel?.getUserInfoResult()?.observe(this) { result ->
            if (result.isSuccess && result.result != null) {
                // A success whose result is not a UserInfo returns without a toast. Only failures
                // show an error.
                val bonusInfo = result.result as UserInfo? ?: return@observe
                showAiPoint(bonusInfo)
            } else {
                showErrorToast(result.exception)
            }
        }

        // On success, the profile reload shows the new balance and the task reload updates the
        // finished flags.
        bonusViewModel?.finishAdResult?.observe(this) { result ->
            if (result.isSuccess) {
                resetUserLiveData()
                refreshData()
            } else {
                showErrorToast(result.exception)
            }
        }
    }

    fun selectPayment(wcoin: SVipPaymentInfoBean) {
        aiPoint = wcoin.aiPoint
        currentPrice = wcoin.currentPrice
        mdseType = wcoin.mdseType
        mdseId = wcoin.mdseId
        // The price is divided by 100, so a currentPrice of 1999 gives a priceYuan of about 19.99.
        priceYuan = wcoin.currentPrice.toFloat() / 100.0
    }

    override fun onDestroy() {
        super.onDestroy()
        // endPayProcess runs on destroy and also on every resume, so each return to the foreground
        // ends the CashManager pay process.
        CashManager.endPayProcess()
    }

    override fun onResume() {
        super.onResume()
        CashManager.endPayProcess()
    }

    private fun initViews() {
        // Sets a two-column grid for the payment options.
        requireView().findViewById<RecyclerView>(rv_bonus).layoutManager = GridLayoutManager(requireContext(), 2)
        adapter = VipBonusCoinAdapter(requireContext()).apply {
            // Tapping an item sets the same fields as selectPayment. It then clears choosed on
            // every row and marks only the tapped one, so exactly one item is highlighted.
            setOnItemClickListener { _, _, position ->
                mdseId = data[position].mdseId
                currentPrice = data[position].currentPrice
                aiPoint = data[position].aiPoint
                mdseType = data[position].mdseType
                priceYuan = data[position].currentPrice.toFloat() / 100.0
                data.forEach { it.choosed = false }
                data[position].choosed = true
                // The safe call on view means a tap that arrives after the view is gone only
                // updates the fields.
                view?.findViewById<RecyclerView>(rv_bonus)?.adapter?.notifyDataSetChanged()
            }
        }
        requireView().findViewById<RecyclerView>(rv_bonus).adapter = adapter
        requireView().findViewById<ConstraintLayout>(ll_pay).setOnSingleClickListener {
            // Sends whatever selection is current when the button is tapped. mdseId is narrowed to
            // Int here.
            CashManager.startPayForScore(
                requireContext(),
                mdseId.toInt(),
                currentPrice,
                1,
                mdseType
            ) {
                onSuccess {
                    val str = StringManifest.toXmlString(R.string.text_pay_success)
                    showToast(str)
                    // Other screens listening on ON_AI_POINT_CHANGED are notified, and the profile
                    // reloads to show the new balance.
                    LiveEventBus.get().with("ON_AI_POINT_CHANGED").post()
                    resetUserLiveData()
                }
                onError {
                    val str = StringManifest.toXmlString(R.string.text_pay_error)
                    showToast(str)
                }
            }
        }
        requireView().findViewById<ImageView>(iv_back).setOnSingleClickListener {
            // Back closes the whole host activity, not just this fragment.
            finishHostActivity()
        }
    }

    private fun initViewModels() {
        // ViewModelProvider(this) scopes both view models to this fragment, so they are not shared
        // with the activity or sibling fragments.
        bonusViewModel = ViewModelProvider(this).get(PayCashViewModel::class.java)
        userViewModel = ViewModelProvider(this).get(UserProfileViewModel::class.java)
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        initViews()
        // The view models must exist before observeViewModels and the load calls. Those calls are
        // null-safe and would silently do nothing if the view models were still null.
        initViewModels()
        observeViewModels()
        bonusViewModel?.loadSvipPaymentList()
        bonusViewModel?.loadBonusTaskList()
        resetUserLiveData()
        showAiPointAgreement()
    }
}
