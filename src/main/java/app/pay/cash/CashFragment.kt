/*
 * Shows the user's coin balance and a two-column grid of recharge packages, keeps the chosen
 * package in fields, and starts a payment for it through CashManager. onViewReady calls
 * observeViewModels before initViews, because that is where both view models are created and the
 * observers attached. The package list observer preselects the first item, and onCoinSelected
 * changes the choice on each tap. The pay click reads those fields and then updates the balance,
 * the list, the cached user profile and an event-bus channel. onResume and onDestroy both end the
 * payment process and make the pay button usable again.
 */
package app.pay.cash

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.DevConfig
import app.profile.viewmodel.UserProfileViewModel
import app.ui.base.BaseFragment
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.account.UserInfo
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.WCoin
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import f.b0.a.a.payment.CashManager
import f.b0.a.a.payment.PayResultEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CashFragment : BaseFragment() {

    /**
     * Zero means no package is selected, and the pay click refuses to start a payment while it
     * stays zero.
     */
    private var productId: Long = 0 // 商品ID
    private var productType: Int = 0 // 商品类型
    /**
     * Derived from priceCents, so a price of 600 gives 600.toFloat() / 100.0 = 6.0, shown as "6.0"
     * on the pay button.
     */
    private var priceYuan: Double = 0.00 // 商品价格（元）
    private var priceCents: Int = 0 // 商品价格（分）
    private var coinAmount: Int = 0 // 送的树币

    /**
     * True when the selected item's activityName is non-empty; it switches the pay button from the
     * price text to the gift text.
     */
    private var hasActivity = false


    /**
     * Assigned in observeViewModels; calls made through ?. before then do nothing.
     */
    private var payCoinViewModel: PayCashViewModel? = null

    private var userInfoViewModel: UserProfileViewModel? = null
    /**
     * Created in initViews; the list observer writes through ?. so a result arriving with no
     * adapter set is not shown.
     */
    private var coinAdapter: BaseQuickAdapter<WCoin, BaseQuickViewHolder>? = null

    @SuppressLint("NotifyDataSetChanged")
    private fun observeViewModels() {
        // 初始化ViewModel
        payCoinViewModel = ViewModelProvider(this)[PayCashViewModel::class.java]
        userInfoViewModel = ViewModelProvider(this)[UserProfileViewModel::class.java]
        // Updates the balance only when the wrapper is successful and carries a non-null result.
        userInfoViewModel?.getUserInfoResult()?.observe(this) { userInfoWrap ->
            if (userInfoWrap.isSuccess && userInfoWrap.result != null) {
                // 从WrapResult中获取真正的UserInfo对象
                val userInfo = userInfoWrap.result
                if (userInfo != null) {
                    Log.e("CashDebug","initObserver:coinNum = "+userInfo.account?.coin)
                    // 优先使用从服务器获取的最新数据
                    val coinNum = userInfo.account?.coin ?: AccountManager.currentUserInfo.account?.coin
                    view?.findViewById<TextView>(ViewIds.tv_left)?.apply {
                        text = "$coinNum"
                    }
                }
            }
        }

        // 监听coin列表
        payCoinViewModel?.wCoinPayList?.observe(this) { pageList ->
            if (pageList.isSuccess && pageList.result != null) {
                // Preselects the first package: marks it chosen and copies its fields into the
                // selection fields so pay works without a tap. An empty or null list leaves the
                // previous selection as it was.
                pageList.result?.list?.getOrNull(0)?.apply {
                    isChoosed = true
                    coinAmount = coin
                    priceCents = price
                    productId = mdseId
                    productType = mdseType
                    priceYuan = price.toFloat() / 100.0
                    hasActivity = !activityName.isNullOrEmpty()
                }
                // Replaces the adapter data and then redraws every row so the isChoosed flag set
                // above appears.
                coinAdapter?.setNewData(pageList.result?.list)
                //处理adapter
                coinAdapter?.notifyDataSetChanged()
                Log.e("CashDebug","initObserver: zoudaozheli1")
                // Uses hasActivity from the item preselected above; without an activity the button
                // shows the price in yuan.
                if (hasActivity) {
                    requireView().findViewById<TextView>(ViewIds.tv_pay).text = resources.getString(R.string.pay_to_get_gift)
                } else {
                    val text = StringManifest.toXmlString(R.string.pay_immediately_yuan,priceYuan.toString())
                    requireView().findViewById<TextView>(ViewIds.tv_pay).text = text
                }

            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initViews() {
        // The click listener passes `this`, the CashCoinAdapter, so onCoinSelected can read its
        // typed data list.
        requireView().findViewById<RecyclerView>(ViewIds.rv_coins).apply {
            layoutManager = GridLayoutManager(requireContext(), 2)
            coinAdapter = CashCoinAdapter(requireContext()).apply {
                setOnItemClickListener { adapter, view, position ->
                    onCoinSelected(this, adapter, view, position)
                }
            }
            coinAdapter?.let {
                adapter = coinAdapter
            }
        }
        requireView().findViewById<TextView>(ViewIds.tv_user_cash_profile).setOnSingleClickListener {
            CommonUtil.openUrl(requireContext(), "https://site.example/about/rechargeaccord", "星河充值协议")
        }

        requireView().findViewById<TextView>(ViewIds.tv_problem_callback).setOnSingleClickListener {
            // DevConfig.isDebugService picks the staging contact page over the production one.
            val url = if(DevConfig.isDebugService) {"http://staging.example/about/contact"} else "https://site.example/about/contact"
            CommonUtil.openUrl(requireContext(), url, "充值问题反馈")
        }
        Log.e("CashDebug","initView: coin="+AccountManager.currentUserInfo.account?.coin)
        // Shows the cached balance, or "0" when the account or coin is null, until the profile
        // request below answers through the observer.
        requireView().findViewById<TextView>(ViewIds.tv_left).text =
            AccountManager.currentUserInfo.account?.coin?.toString() ?: "0"
        // Requires userInfoViewModel, which only exists because observeViewModels ran first.
        userInfoViewModel?.requestUserProfile(0L)

        val str = getString(R.string.cash_privacy_info_str)
        val textSpan = SpannableString(str).apply {
            setSpan(ClickableUrlSpan("https://pages.example/about/rechargeaccord"), 10, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        requireView().findViewById<TextView>(ViewIds.tv_pay_order_check).setOnSingleClickListener {
            CommonUtil.openUrl(requireContext(), "https://site.example/recharge", StringManifest.toXmlString(R.string.pay_check))
        }

        requireView().findViewById<TextView>(ViewIds.tv_cost_check).setOnSingleClickListener {
            CommonUtil.openUrl(requireContext(), "https://site.example/recharge?type=consume", StringManifest.toXmlString(R.string.cost_check))
        }

        // 问号
        requireView().findViewById<ImageView>(ViewIds.iv_help).setOnSingleClickListener {
            CommonUtil.openUrl(requireContext(), "", "")
        }

        //关闭
        requireView().findViewById<ImageView>(ViewIds.iv_back).setOnSingleClickListener {
            finishHostActivity()
        }

        requireView().findViewById<TextView>(ViewIds.tv_pay).setOnSingleClickListener {
            TrendLog.d("TAG_PAY", "initView:获取的商品id："+productId+"--获取的商品coin:"+coinAmount+"--商品的价格："+priceCents)
            // The button is not disabled on this path, so the user can pick a package and tap
            // again.
            if (productId == 0L) {
                this@CashFragment.showToast(R.string.text_choose_a_right_item)
                return@setOnSingleClickListener
            }
            // Blocks repeat taps while a payment runs. The button is enabled again by the lambda
            // passed to startPayForScore, by onSuccess, by onError and by onResume.
            requireView().findViewById<TextView>(ViewIds.tv_pay).isEnabled = false
            // productId is narrowed to Int, the price is sent in cents, and the third argument is
            // a fixed 1.
            CashManager.startPayForScore(requireContext(),productId.toInt(), priceCents, 1, productType,{
                view?.findViewById<TextView>(ViewIds.tv_pay)?.isEnabled = true
            }) {
                // The success value `it` is shown as the new balance and posted as a
                // PayResultEvent on CALLBACK_PAY_RESULT.
                onSuccess {
                    TrendLog.d("TAG_PAY","initView:pay success infos")
                    // 充值成功，重新加载列表
                    reloadCoinList()
                    requireView().findViewById<TextView>(ViewIds.tv_left).text = "$it"
                    LiveEventBus.get().with("CALLBACK_PAY_RESULT").postValue(PayResultEvent(it))

                    view?.findViewById<TextView>(ViewIds.tv_pay)?.isEnabled = true
                    this@CashFragment.showToast(resources.getString(R.string.pay_success))
                    // Fetches the profile again on the main dispatcher. Any exception quietly ends
                    // the coroutine. On success it replaces AccountManager.currentUserInfo and
                    // posts KEY_JUST_REFRESH_LOCAL_USER so listeners can reload the local user.
                    CoroutineScope(Dispatchers.Main).launch {
                        val wrappedUserInfo: WrapResult<UserInfo?> = try {
                            // 1. 发起网络请求
                            val wrapResult =
                                RequestManager.getInstance().apiService.getUserProfile()

                            // 2. 使用 dataConvert 转换结果
                            wrapResult.dataConvert()
                        } catch (e: Throwable) {
                            return@launch
                        }

                        // 3. 检查转换是否成功
                        if (wrappedUserInfo.isSuccess && wrappedUserInfo.result != null) {
                            // 4. 成功后更新数据
                            val userInfo = wrappedUserInfo.result ?: return@launch
                            AccountManager.currentUserInfo=userInfo
                            LiveEventBus.get().with("KEY_JUST_REFRESH_LOCAL_USER").post()
                        }
                    }
                }

                // Error code -2 gets the canceled text and every other code gets the generic error
                // text. A null exception only enables the button again and shows no toast.
                onError { payException->
                    CoroutineScope(Dispatchers.Main).launch {
                        requireView().findViewById<TextView>(ViewIds.tv_pay).isEnabled = true
                        TrendLog.d("TAG_PAY", "pay error initView pay_error")
                        payException?.let {
                            if (it.errorCode == -2) {
                                this@CashFragment.showToast(StringManifest.toXmlString(R.string.pay_canceled))

                            } else {
                                this@CashFragment.showToast(StringManifest.toXmlString(R.string.pay_error))
                            }
                        }
                    }
                }

            }
        }

    }

    /**
     * Tapping position 2 copies that item's id, cents, coin, type and activity flag into the
     * fields, with priceYuan = price / 100.0. It then clears isChoosed on every item, sets it on
     * that item alone, and redraws the grid and the pay label.
     */
    private fun onCoinSelected(cashCoinAdapter:CashCoinAdapter,adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        cashCoinAdapter.data[position].apply {
            productId = mdseId
            priceCents = price
            coinAmount = coin
            productType = mdseType
            priceYuan = price.toFloat() / 100.0
            hasActivity = !activityName.isNullOrEmpty()
        }
        cashCoinAdapter.data.forEach { it.isChoosed = false }
        cashCoinAdapter.data[position].isChoosed = true
        // A full redraw is used because both the old and the new chosen rows change.
        requireView().findViewById<RecyclerView>(ViewIds.rv_coins).adapter?.notifyDataSetChanged()
        if (hasActivity) {
            requireView().findViewById<TextView>(ViewIds.tv_pay).text = getString(R.string.pay_to_get_gift)
        } else {
            requireView().findViewById<TextView>(ViewIds.tv_pay).text = getString(R.string.pay_immediately_yuan,priceYuan.toString())
        }
    }

    /**
     * 重新加载货币列表
     */
    private fun reloadCoinList() {
        // Loads only page 1, the same page onViewReady requests.
        payCoinViewModel?.loadWCoinPayList(1)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_cash
    }

    override fun getPageName(): String {
        return "CashFragment"
    }

    /**
     * The order matters: the observers and view models must exist before initViews uses them, and
     * both before the first list load delivers a result.
     */
    override fun onViewReady(savedInstanceState: Bundle?) {
        observeViewModels()
        initViews()
        payCoinViewModel?.loadWCoinPayList(1)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends any payment process still open when the fragment is destroyed.
        CashManager.endPayProcess()

    }
    override fun onResume() {
        super.onResume()
        TrendLog.d("TAG_PAY","Cash Fragment:endProcess")
        // Enables the pay button whenever the fragment comes back to the foreground, such as after
        // returning from a payment screen, even if no payment callback has run.
        requireView().findViewById<TextView>(ViewIds.tv_pay).isEnabled = true
        CashManager.endPayProcess()
    }

    /**
     * Declared inner so onClick can use the fragment's requireContext; the page opens with an
     * empty title.
     */
    inner class ClickableUrlSpan(val url: String) : ClickableSpan() {
        override fun onClick(widget: View) {
            CommonUtil.openUrl(requireContext(),url,"")
        }

        override fun updateDrawState(ds: TextPaint) {
            // Sets the link color from a hex string and removes the default underline that
            // ClickableSpan would draw.
            ds.color = Color.parseColor("#FF5C5C") // 设置链接颜色
            ds.isUnderlineText = false // 去除下划线
        }
    }

}
