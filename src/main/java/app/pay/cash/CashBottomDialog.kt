/*
 * Shows a bottom sheet for buying coins. It loads the coin packages and the user's coin account
 * through PayCashViewModel, shows the packages in a three-column grid, and starts a payment for
 * the chosen package through CashManager. onViewReady reads the balance-difference argument, then
 * initObserver registers both LiveData observers and starts both loads, then initView builds the
 * grid, the agreement text and the pay button. Only updateSelectedCoin writes the selected*
 * fields, and the pay button reads them. The pay button is disabled when pressed and enabled again
 * when the first payment call finishes, on success, on error and in onResume.
 */
package app.pay.cash

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.BaseBottomDialog
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.RequestManager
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import f.b0.a.a.payment.CashManager

class CashBottomDialog: BaseBottomDialog() {
    private var viewModel: PayCashViewModel? = null
    private var adapter: BaseQuickAdapter<WCoin, BaseQuickViewHolder>? = null
    private var selectedMdseId: Long = 0
    private var selectedPrice = 0.0
    /**
     * Package price in cents, as passed to CashManager. selectedPrice holds the same amount in
     * currency units for the button label.
     */
    private var selectedPriceCents = 0
    private var selectedCoin = 0
    private var selectedMdseType = 0
    private var hasActivity = false
    /**
     * Set from the KEY_PAY_BALANCE_DIFF argument in onViewReady. The account observer uses it to
     * choose the balance text and the title.
     */
    private var balanceDiff: Long = 0 //与商品差值，0：无差值，>0：有差值

    /**
     * Called after a successful payment with the order code converted to Long, not with a coin
     * amount.
     */
    var onCoinSelected: (Long) -> Unit = {
    }
    /**
     * Called after the post-payment profile refresh with the account's coin count, or 0 when the
     * account or its coin is null.
     */
    var onBalanceChanged: (Long)->Unit = {
        //余额变化之后的回调
    }

    private val TAG = CashBottomDialog::class.java.simpleName

    private fun updateSelectedCoin(coin: WCoin) {
        selectedMdseId = coin.mdseId
        selectedMdseType = coin.mdseType
        // Converts cents to units for display, so a price of 1999 becomes 19.99 and 600 becomes
        // 6.0, which the pay label shows as is.
        selectedPrice = coin.price.toFloat() / 100.0
        selectedPriceCents = coin.price
        selectedCoin = coin.coin
        // A package with a non-empty activity name switches the pay label to the gift text instead
        // of the price text.
        hasActivity = coin.activityName != null && coin.activityName.isNotEmpty()
    }

    private fun initObserver() {
        viewModel = ViewModelProvider(this).get(PayCashViewModel::class.java)
        // On a successful result, pre-selects one package, sets the pay label, and then hands the
        // list to the adapter.
        viewModel?.wCoinPayList?.observe(this) { apiresult ->
            if (apiresult.isSuccess) {
                apiresult.result?.let {
                    // Reads the same argument that onViewReady stored in the field, into a local
                    // of the same name.
                    val balanceDiff = arguments?.getLong("KEY_PAY_BALANCE_DIFF", 0) ?: 0
                    if(balanceDiff > 0){
                        it.list.let {list->
                            //有充值差额
                            val diffCoin = list.firstOrNull { it.coin >= balanceDiff } ?: list.getOrNull(0) ?: return@observe
                            diffCoin.isChoosed = true
                            updateSelectedCoin(diffCoin)
                            // The same label rule as the grid click handler, so the label matches
                            // whichever package is selected.
                            if (hasActivity) {
                                requireView().findViewById<TextView>(ViewIds.tv_pay)
                                    .setText(getString(R.string.pay_to_get_gift))
                            } else {
                                requireView().findViewById<TextView>(ViewIds.tv_pay)
                                    .setText(
                                        getString(
                                            R.string.pay_imme,
                                            selectedPrice.toString()
                                        )
                                    )
                                Log.e("keke", "initObserver: cash info->"+getString(
                                    R.string.pay_imme,
                                    selectedPrice.toString()
                                ))
                            }
                        }
                    }
                    else{
                        //无充值差额
                        it.list.let {list->
                            list.getOrNull(0)?.let { coin ->
                                coin.isChoosed = true
                                updateSelectedCoin(coin)
                                if (hasActivity) {
                                    requireView().findViewById<TextView>(ViewIds.tv_pay)
                                        .setText(getString(R.string.pay_to_get_gift))
                                } else {
                                    requireView().findViewById<TextView>(ViewIds.tv_pay)
                                        .setText(
                                            getString(
                                                R.string.pay_imme,
                                                selectedPrice.toString()
                                            )
                                        )
                                }
                                Log.e("keke", "initView: set coin-> "+getString(
                                    R.string.pay_imme,
                                    selectedPrice.toString()
                                ))
                            }
                        }
                    }

                    // The chosen package already has isChoosed set when the list is handed over.
                    adapter?.setNewData(it.list)
                }
            }
        }
        // Copies coin and showFraction into the current user's account, then fills the balance
        // line and title. A non-zero shortfall adds the balance_diff text and uses the
        // not-enough-money title.
        viewModel?.coinAccount?.observe(this) { apiresult ->
            if (apiresult.isSuccess && apiresult.result != null) {
                val accountInfo = apiresult.result ?: return@observe
                AccountManager.getCurrentUserInfo().account.coin =
                    accountInfo.coin
                AccountManager.getCurrentUserInfo().account.showFraction =
                    accountInfo.showFraction
                val coin = accountInfo.coin
                if(balanceDiff == 0L){
                    requireView().findViewById<TextView>(ViewIds.tv_balance_count).text =
                        getString(
                            R.string.balance_left,
                            coin.toString()
                        )
                    requireView().findViewById<TextView>(ViewIds.tv_title).text = getString(R.string.charge_in_app)
                }
                else{
                    requireView().findViewById<TextView>(ViewIds.tv_balance_count).text =
                        getString(
                            R.string.balance_left,
                            coin.toString()
                        )+getString(R.string.balance_diff, balanceDiff.toString())

                    requireView().findViewById<TextView>(ViewIds.tv_title).text = getString(R.string.not_enough_money)
                }


            }
        }
        // Both loads start only after both observers exist, so neither result is missed. The list
        // is also reloaded through loadPayCoins.
        viewModel?.loadCoinAccountInfo()
        viewModel?.loadWCoinPayList(1)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initView() {
        val privacy = getString(R.string.cash_privacy_info_str)
        // Without LinkMovementMethod, the ClickableSpan below would not receive taps.
        requireView().findViewById<TextView>(ViewIds.tv_privacy).movementMethod = LinkMovementMethod()
        requireView().findViewById<TextView>(ViewIds.tv_privacy).text = SpannableStringBuilder(privacy).apply {
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    CommonUtil.openUrl(context, "https://app.example/about/rechargeaccord", "用户充值协议")
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // Keeps the link color from the span below but removes the default underline.
                    ds.isUnderlineText = false
                }
            }
            // The clickable and colored range runs from the first '《' to the end of the string.
            setSpan(clickableSpan, privacy.indexOf('《'), privacy.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(
                ForegroundColorSpan(resources.getColor(R.color.red_dot_ff4b87)),
                privacy.indexOf('《'),
                privacy.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        requireView().findViewById<RecyclerView>(ViewIds.rv_coins).layoutManager =
            GridLayoutManager(
                requireContext(), 3
            )
        adapter = BottomCashCoinAdapter(requireContext())
        // A tap selects the tapped package, clears isChoosed on every item, flags only the tapped
        // one, and refreshes the label.
        adapter!!.setOnItemClickListener {
                _, _, position ->
            val coin = adapter!!.data[position]
            updateSelectedCoin(coin)
            adapter!!.data.forEach { item ->
                item.isChoosed = false
            }
            adapter!!.data[position].isChoosed = true
            // A full refresh is used because both the previously chosen item and the new item
            // change.
            requireView().findViewById<RecyclerView>(ViewIds.rv_coins).adapter?.notifyDataSetChanged()
            if (hasActivity) {
                requireView().findViewById<TextView>(ViewIds.tv_pay).text = getString(R.string.pay_to_get_gift)
            } else {
                requireView().findViewById<TextView>(ViewIds.tv_pay).text = getString(
                    R.string.pay_imme,
                    selectedPrice.toString()
                )
                Log.e("keke", "initView: "+getString(
                    R.string.pay_imme,
                    selectedPrice.toString()
                ))
            }
        }
        requireView().findViewById<RecyclerView>(ViewIds.rv_coins).adapter = adapter
        requireView().findViewById<TextView>(ViewIds.tv_pay).setOnSingleClickListener {
            // Disabled here to block repeated presses while a payment is in flight. The callbacks
            // below and onResume enable it again.
            requireView().findViewById<TextView>(ViewIds.tv_pay).isEnabled = false
            // The payment needs the host activity, and without one the press ends here.
            val activity = activity ?: return@setOnSingleClickListener
            // Sends the package id narrowed to Int, the price in cents and the package type. The
            // arguments 1 and the callbacks are passed through unchanged.
            CashManager.startPayForScore(activity, selectedMdseId.toInt(), selectedPriceCents, 1, selectedMdseType,
                onFirstApiFinished = { 
                    view?.findViewById<TextView>(ViewIds.tv_pay)?.isEnabled = true //解除按下状态
                },
                observer = {
                onSuccess { orderCode ->
                    CoroutineScope(Dispatchers.Main).launch {
                        view?.findViewById<TextView>(ViewIds.tv_pay)?.isEnabled = true //解除按下状态
                        // Reports the order code before the toast, the profile refresh and the
                        // dismissal.
                        onCoinSelected(orderCode.toLong())  //支付成功的回调
                        Log.e("keke", "initView: 支付对应的参数:$orderCode", )
                        val toast = StringManifest.toXmlString(R.string.pay_success)
                        showToast(toast)
                        // Reloads the user profile to get the new balance. It stores the profile,
                        // notifies onBalanceChanged and posts KEY_JUST_REFRESH_LOCAL_USER.
                        // runCatching drops a failed request without an error message.
                        CoroutineScope(Dispatchers.Main).launch {
                            runCatching {
                                RequestManager.getInstance().apiService.getUserProfile().dataConvert()
                            }.onSuccess { apiResult ->
                                if(apiResult.isSuccess) {
                                    apiResult.result?.let {
                                        AccountManager.setCurrentUserInfo(it)
                                        onBalanceChanged(apiResult.result!!.account?.coin?:0)
                                        LiveEventBus.get().with("KEY_JUST_REFRESH_LOCAL_USER").post()
                                    }
                                }
                            }
                        }
                        // Dismissal runs without waiting for the profile refresh. It is wrapped in
                        // runCatching so that a dialog already gone does not throw.
                        runCatching {
                            dismissAllowingStateLoss()
                        }
                    }
                }

                onError { e->
                    CoroutineScope(Dispatchers.Main).launch {
                        TrendLog.e(TAG, "支付失败：${e?.message}")
                        // Shows the exception message when there is one, and the generic pay_error
                        // text when the error or its message is null.
                        if(e == null) {
                            val toast = StringManifest.toXmlString(R.string.pay_error)
                            showToast(toast)
                        }else{
                            val toast = e.message?:StringManifest.toXmlString(R.string.pay_error)
                            showToast(toast)
                        }
                        //支付失败：
                        view?.findViewById<TextView>(ViewIds.tv_pay)?.isEnabled = true //解除按下状态
                    }
                }
            })
        }
    }

    override fun getLayoutId(): Int {
        // The layout must contain tv_pay, tv_privacy, tv_balance_count, tv_title and rv_coins,
        // which are all looked up by id.
        return R.layout.dialog_payment_cashier
    }

    /**
     * The sheet is only as tall as its content.
     */
    override fun getDialogHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT


    override fun onViewReady(savedInstanceState: Bundle?) {
        // Must run before initObserver, because the account observer reads this field.
        balanceDiff = arguments?.getLong("KEY_PAY_BALANCE_DIFF", 0) ?: 0L
        initObserver()
        initView()
    }

    /**
     * Reloads the packages from outside the dialog. Before onViewReady the viewModel is null and
     * the call does nothing.
     */
    fun loadPayCoins() {
        viewModel?.loadWCoinPayList(1)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onResume() {
        super.onResume()
        TrendLog.d("TAG_PAY", "end_process:onResume-CashBottomDialog")
        // Each resume enables the pay button again and ends CashManager's pay process.
        requireView().findViewById<TextView>(ViewIds.tv_pay).isEnabled = true //解除按下状态
        CashManager.endPayProcess()
    }
}
