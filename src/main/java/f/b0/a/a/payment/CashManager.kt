/*
 * Runs WeChat in-app payments through one process-wide object whose state every caller shares.
 * Each of the four start methods checks that the WeChat API is registered and installed and that
 * no payment is running, then sets payState to paying. It then fetches a prepay order from the
 * server on an IO coroutine, builds a PayReq from it and sends it to WeChat. The outcome comes
 * back later through payCallback, which reports to the caller's PayRequest and returns payState to
 * idle. registerWxApi must run before any start method, or that method takes its not-installed
 * branch.
 */
package f.b0.a.a.payment

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.pelroza.space.R
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.model.PrepayIdBean
import com.valtemex.melody.api.restapi.requestbody.AIPayApplyBody
import com.valtemex.melody.api.restapi.requestbody.MdseBody
import com.valtemex.melody.api.restapi.requestbody.PayApplyBody
import com.valtemex.melody.api.restapi.requestbody.PayPacketApplyBody
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.log.TrendLog
import app.api.AppConstants
import app.ui.base.BaseActivity2
import app.ui.dialog2.ConfirmDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * description: 兑换管理
 */
object CashManager {

    private val TAG = "TAG_PAY"
    /**
     * Only IDLE_STATE and PAYING_STATE are ever assigned to payState, and every start method
     * refuses to begin unless it is idle.
     */
    private val IDLE_STATE = 0
    private val PAYING_STATE = 1
    /**
     * endPayProcess and resetPayState are the only paths back to idle outside the failure
     * branches.
     */
    private var payState: Int = IDLE_STATE

    /**
     * Set from the server's prepay answer just before sendReq and never cleared, so prepayId and
     * orderId keep the most recent order until the next prepay succeeds.
     */
    var prepayId: String? = null
        private set
    /**
     * The start methods log orderId before replacing it, so that log line shows the previous
     * order, or null on the first payment.
     */
    var orderId: Long? = null
        private set
    /**
     * Null until registerWxApi runs; every start method treats null the same as WeChat not being
     * installed.
     */
    private var wxApi: IWXAPI? = null

    /**
     * Holds the pending payment's builder and observer between sendReq and the result; PayCallback
     * sets it back to null after either outcome. It is public and writable so code outside this
     * object can reach it.
     */
    var payCallback: PayCallback? = null

    /**
     * 重置为初始状态
     *
     */
    fun resetPayState() {
        // Same effect as endPayProcess, but without the log line.
        payState = IDLE_STATE
    }

    /**
     * 当前是否正在支付
     *
     */
    private fun isPaying(): Boolean = payState != IDLE_STATE

    /**
     * 注册微信 API
     *
     * @param context
     */
    fun registerWxApi(context: Context) {
        // The id is registered with WeChat so that later sendReq calls go out under it.
        wxApi = WXAPIFactory.createWXAPI(context, AppConstants.WX_APP_ID, true)
        if (wxApi != null) {
            wxApi!!.registerApp(AppConstants.WX_APP_ID)
        }
    }

    /**
     * Same flow as startPay, but timevalue is forwarded into PayApplyBody; its default of 0
     * matches what startPay sends.
     */
    fun startPayForScore(
        context: Context,
        coinMseId: Int,
        coin: Int,
        fee: Int,
        timevalue: Int = 0,
        onFirstApiFinished: () -> Unit = {},
        observer: PayRequest.() -> Unit = {}
    ) {
        // Returns without invoking observer when not logged in, so the caller receives neither
        // onError nor onSuccess.
        if (!KVPrefs.getBoolean("isLogin", false)) return
        val builder = PayRequest()
        // observer configures the builder; it is run here and again just before every onError or
        // onSuccess on the builder.
        observer(builder)
        TrendLog.d(
            TAG, "begin To Pay，now coinMseId:$coinMseId-coin:$coin"
        )
        TrendLog.d(TAG, "judge if has right to begin pay")
        // Any call made before registerWxApi lands in the else branch: a long toast, then error
        // code -108.
        if (wxApi != null && wxApi!!.isWXAppInstalled()) {
            // All four start methods share payState, so a second payment of any kind is refused
            // with code -102 and the pending one is not touched.
            if (isPaying()) {
                TrendLog.d(TAG, "there is another bill paying.---$coinMseId")
                observer(builder)
                builder.onError(
                    PayException(
                        context.resources.getString(R.string.cash_pay_other_process),
                        -102
                    )
                )
                return
            }
            // Set before the coroutine starts, so a second tap during the network request is
            // already refused.
            payState = PAYING_STATE
            TrendLog.d(
                TAG,
                "begin to request interface,and the order id is $orderId"
            )

            // 获取这笔支付的订单信息
            (context as LifecycleOwner).lifecycleScope.launch(Dispatchers.IO) {
                // This runs on the IO dispatcher in the caller's lifecycle scope, and the cast
                // above throws ClassCastException unless context is a LifecycleOwner, such as an
                // activity.
                val prePayResult = getPrepayIdAsync(coin, coinMseId, fee, timevalue)
                // Null covers both a thrown request and a response without a result; in the thrown
                // case getPrepayIdAsync has already called endPayProcess.
                if (prePayResult == null) {
                    TrendLog.e(TAG, "prePayId is null and put process to IDLE")
                    // Switches to the main thread so the caller's error handler can touch the UI.
                    // The error is reported with code -104 and the net_error string.
                    withContext(Dispatchers.Main) {
                        observer(builder)
                        builder.onError(
                            PayException(
                                context.resources.getString(R.string.net_error),
                                -104
                            )
                        )
                        endPayProcess()
                        // endPayProcess has already set IDLE, and this line sets it again on the
                        // main thread.
                        payState = IDLE_STATE
                    }
                    return@launch
                }
                TrendLog.d(TAG, "begin to active wx pay entry activity")
                // Stored before sendReq, so both values are readable while WeChat is handling the
                // payment.
                prepayId = prePayResult.prepayId
                orderId = prePayResult.orderId
                // Every field comes from the server's answer, except partnerId and packageValue,
                // which are fixed values from AppConstants.
                val req = PayReq()
                req.appId = prePayResult.appid
                req.partnerId = AppConstants.PAGE_CACHE_KEY
                req.prepayId = prePayResult.prepayId
                req.packageValue = AppConstants.WX_PAY_TAG
                req.nonceStr = prePayResult.nonce
                req.timeStamp = prePayResult.timestamp
                req.sign = prePayResult.sign

                TrendLog.d(TAG, "now you find that nonceStr:" + req.nonceStr)
                TrendLog.d(TAG, "begin to sendReq(request)")

                // Installed before sendReq, so the callback is already in place when the WeChat
                // result arrives.
                payCallback = PayCallback(builder, observer)

                // 放到下一帧再执行
                Handler(Looper.getMainLooper()).post { onFirstApiFinished() }

                // Nothing is returned to the caller here; success or failure reaches it later only
                // through payCallback.
                wxApi?.sendReq(req)
            }
        } else {
            Toast.makeText(
                context,
                context.resources.getString(R.string.cash_pay_install_weixin),
                Toast.LENGTH_LONG
            ).show()
            TrendLog.e(TAG, "please install weixin app before pay!!!")
            // observer is rerun just before the error is reported, as on every other error path.
            observer(builder)
            builder.onError(
                PayException(
                    context.resources.getString(R.string.cash_pay_install_weixin),
                    -108
                )
            )
        }
    }

    /**
     * 开始支付
     *
     * @param context
     * @param coinMseId
     * @param coin
     * @param fee
     * @param onFirstApiFinished 第一个接口完成之后的回调
     * @param observer
     */
    fun startPay(
        context: Context,
        coinMseId: Int,
        coin: Int,
        fee: Int,
        onFirstApiFinished: () -> Unit = {},
        observer: PayRequest.() -> Unit = {}
    ) {
        // Steps match startPayForScore, except that timevalue is always left at its default of 0.
        if (!KVPrefs.getBoolean("isLogin", false)) return
        val builder = PayRequest()
        observer(builder)
        TrendLog.d(TAG, "begin To Pay，now coinMseId:$coinMseId-coin:$coin")
        TrendLog.d(TAG, "judge if has right to begin pay")
        // WeChat must be both registered and installed, otherwise error -108 follows.
        if (wxApi != null && wxApi!!.isWXAppInstalled()) {
            // Shares payState with the other start methods, so this call is refused with -102
            // while any of them is in progress.
            if (isPaying()) {
                TrendLog.d(TAG, "there is another bill paying.---$coinMseId")
                observer(builder)
                builder.onError(
                    PayException(
                        context.resources.getString(R.string.cash_pay_other_process),
                        -102
                    )
                )
                return
            }
            payState = PAYING_STATE
            TrendLog.d(
                TAG,
                "begin to request interface,and the order id is $orderId"
            )

            // 获取这笔支付的订单信息
            (context as LifecycleOwner).lifecycleScope.launch(Dispatchers.IO) {
                // Omitting timevalue here sends 0 in PayApplyBody.
                val prePayResult = getPrepayIdAsync(coin, coinMseId, fee)
                if (prePayResult == null) {
                    TrendLog.e(TAG, "prePayId is null and put process to IDLE")
                    withContext(Dispatchers.Main) {
                        observer(builder)
                        builder.onError(
                            PayException(
                                context.resources.getString(R.string.net_error),
                                -104
                            )
                        )
                        endPayProcess()
                        // Runs after endPayProcess, so payState ends idle either way.
                        payState = IDLE_STATE
                    }
                    return@launch
                }
                TrendLog.d(TAG, "begin to active wx pay entry activity")
                prepayId = prePayResult.prepayId
                orderId = prePayResult.orderId
                val req = PayReq()
                req.appId = prePayResult.appid
                req.partnerId = AppConstants.PAGE_CACHE_KEY
                req.prepayId = prePayResult.prepayId
                req.packageValue = AppConstants.WX_PAY_TAG
                req.nonceStr = prePayResult.nonce
                req.timeStamp = prePayResult.timestamp
                req.sign = prePayResult.sign

                TrendLog.d(TAG, "now you find that nonceStr:" + req.nonceStr)
                TrendLog.d(TAG, "begin to sendReq(request)")

                // Replaces any earlier payCallback; the isPaying check above means no other
                // payment can be pending at this point.
                payCallback = PayCallback(builder, observer)

                // 放到下一帧再执行
                Handler(Looper.getMainLooper()).post { onFirstApiFinished() }

                wxApi?.sendReq(req)
            }
        } else {
            Toast.makeText(
                context,
                context.resources.getString(R.string.cash_pay_install_weixin),
                Toast.LENGTH_LONG
            ).show()
            TrendLog.e(TAG, "please install weixin app before pay!!!")
            observer(builder)
            builder.onError(
                PayException(
                    context.resources.getString(R.string.cash_pay_install_weixin),
                    -108
                )
            )
        }
    }

    /**
     * 开始买包支付
     *
     * @param context
     * @param coin
     * @param list
     * @param onFirstApiFinished 第一个接口完成之后的回调
     * @param observer
     */
    fun startPayForPackage(
        context: Context,
        coin: Int, list: List<MdseBody>,
        onFirstApiFinished: () -> Unit = {},
        observer: PayRequest.() -> Unit = {}
    ) {
        // The same login gate applies: logged-out callers get no callback at all.
        if (!KVPrefs.getBoolean("isLogin", false)) return
        val builder = PayRequest()
        observer(builder)
        TrendLog.d(
            TAG,
            "begin To Pay，now mdseSize:" + list.size + "-coin:" + coin
        )
        TrendLog.d(TAG, "judge if has right to begin pay")
        // Apart from the order fetch, this follows the same registration, install and busy checks
        // as startPay.
        if (wxApi != null && wxApi!!.isWXAppInstalled()) {
            if (isPaying()) {
                TrendLog.d(
                    TAG,
                    "there is another bill paying.---size:" + list.size
                )
                observer(builder)
                builder.onError(
                    PayException(
                        context.resources.getString(R.string.cash_pay_other_process),
                        -102
                    )
                )
                return
            }
            payState = PAYING_STATE
            TrendLog.d(
                TAG,
                "begin to request interface,and the order id is $orderId"
            )

            // 获取这笔支付的订单信息
            (context as LifecycleOwner).lifecycleScope.launch(Dispatchers.IO) {
                // Package orders go to a different endpoint with a PayPacketApplyBody of the coin
                // count and the item list; an empty list is sent as is.
                val prePayResult = getPackagePrepayIdAsync(coin, list)
                if (prePayResult == null) {
                    TrendLog.e(TAG, "prePayId is null and put process to IDLE")
                    withContext(Dispatchers.Main) {
                        observer(builder)
                        builder.onError(
                            PayException(
                                context.resources.getString(R.string.net_error),
                                -104
                            )
                        )
                        endPayProcess()
                        payState = IDLE_STATE
                    }
                    return@launch
                }
                TrendLog.d(TAG, "begin to active wx pay entry activity")
                prepayId = prePayResult.prepayId
                // orderId comes from the package answer, so it replaces whatever the last coin or
                // AI order left.
                orderId = prePayResult.orderId
                val req = PayReq()
                req.appId = prePayResult.appid
                req.partnerId = AppConstants.PAGE_CACHE_KEY
                req.prepayId = prePayResult.prepayId
                req.packageValue = AppConstants.WX_PAY_TAG
                req.nonceStr = prePayResult.nonce
                req.timeStamp = prePayResult.timestamp
                req.sign = prePayResult.sign

                TrendLog.d(TAG, "now you find that nonceStr:" + req.nonceStr)
                TrendLog.d(TAG, "begin to sendReq(request)")

                payCallback = PayCallback(builder, observer)

                // 放到下一帧再执行
                Handler(Looper.getMainLooper()).post { onFirstApiFinished() }

                wxApi?.sendReq(req)
            }
        } else {
            Toast.makeText(
                context,
                context.resources.getString(R.string.cash_pay_install_weixin),
                Toast.LENGTH_LONG
            ).show()
            TrendLog.e(TAG, "please install weixin app before pay!!!")
            observer(builder)
            builder.onError(
                PayException(
                    context.resources.getString(R.string.cash_pay_install_weixin),
                    -108
                )
            )
        }
    }

    /**
     * 异步获取预支付交易信息
     *
     * @param coin
     * @param coinMseId
     * @param fee
     * @return
     */
    private suspend fun getPrepayIdAsync(
        coin: Int,
        coinMseId: Int,
        fee: Int,
        timevalue: Int = 0
    ): PrepayIdBean? {
        // Any Throwable, from the network call or from conversion, is logged, ends the pay process
        // and falls through to return null.
        try {
            val body = PayApplyBody(
                coin, coinMseId, fee, timevalue
            )
            val response = RequestManager.getInstance().getApiService()
                .getPayAppResult(body)
            // dataConvert unwraps the response. A null result returns here, skipping both the log
            // line below and endPayProcess; the caller then runs endPayProcess itself.
            return response.dataConvert().result ?: null
        } catch (e: Throwable) {
            TrendLog.e(TAG, "getPayAppResult has error:" + e.message)
            endPayProcess()
        }
        // Reached only after an exception, since every path through the try block returns.
        TrendLog.e(TAG, "get prepay id async return null!!")
        return null
    }

    private suspend fun getAiPrepayIdAsync(
        context: Context,
        aiMseId: Long,
        aiDur: Int,
        fee: Int
    ): PrepayIdBean? {
        // Unlike the other two fetchers, this one also shows a net_error toast on failure, but
        // only when context is a BaseActivity2. The caller then reports -104 through the builder
        // as well.
        try {
            // The constructor takes duration first, then the id, then the fee.
            val body = AIPayApplyBody(
                aiDur, aiMseId, fee
            )
            val response = RequestManager.getInstance().getApiService()
                .applyAiOrder(body)
            return response.dataConvert().result ?: null
        } catch (e: Throwable) {
            TrendLog.e(TAG, "getPayAppResult has error:" + e.message)
            endPayProcess()
            if (context is BaseActivity2) {
                context.showToast(context.getString(R.string.net_error))
            }
        }
        TrendLog.e(TAG, "get prepay id async return null!!")
        return null
    }

    /**
     * 异步获取预支付交易信息
     *
     * @param coin
     * @param mydset
     * @return
     */
    private suspend fun getPackagePrepayIdAsync(
        coin: Int,
        mydset: List<MdseBody>
    ): PrepayIdBean? {
        // Same failure handling as getPrepayIdAsync: log, endPayProcess and null, with no toast.
        try {
            val body = PayPacketApplyBody(
                coin, mydset
            )
            val response = RequestManager.getInstance().getApiService()
                .postPayPacketApply(body)
            // A null result returns directly, so endPayProcess is left to the caller's null
            // branch.
            return response.dataConvert().result ?: null
        } catch (e: Throwable) {
            TrendLog.e(TAG, "getPayAppResult has error:" + e.message)
            endPayProcess()
        }
        TrendLog.e(TAG, "get prepay id async return null!!")
        return null
    }

    /**
     * 充值
     *
     * @param context
     * @param coinMseId
     * @param coin
     * @param fee
     * @param onFirstApiFinished
     * @param observer
     * @return
     */
    fun startPayForAiBonus(
        context: Context,
        coinMseId: Long,
        coin: Int,
        fee: Int,
        onFirstApiFinished: () -> Unit = {},
        observer: PayRequest.() -> Unit = {}
    ) {
        // Unlike the other three start methods there is no login check, so observer always runs
        // here. The rest of the flow is the same, with the order fetched by getAiPrepayIdAsync.
        val builder = PayRequest()
        observer(builder)
        TrendLog.d(
            TAG, "begin To Pay，now coinMseId:$coinMseId-coin:$coin-fee:$fee"
        )
        TrendLog.d(TAG, "judge if has right to begin pay")
        // Here too an unregistered or missing WeChat leads to the toast and -108.
        if (wxApi != null && wxApi!!.isWXAppInstalled()) {
            if (isPaying()) {
                TrendLog.d(TAG, "there is another bill paying.---$coinMseId")
                observer(builder)
                builder.onError(
                    PayException(
                        context.resources.getString(R.string.cash_pay_other_process),
                        -102
                    )
                )
                return
            }
            payState = PAYING_STATE
            TrendLog.d(
                TAG,
                "begin to request interface,and the order id is $orderId"
            )

            // 获取这笔支付的订单信息
            (context as LifecycleOwner).lifecycleScope.launch(Dispatchers.IO) {
                // Arguments map by position: coinMseId becomes aiMseId, coin becomes aiDur and fee
                // stays fee. For example, coinMseId 7, coin 30 and fee 600 send aiMseId 7, aiDur
                // 30 and fee 600.
                val prePayResult = getAiPrepayIdAsync(context, coinMseId, coin, fee)
                if (prePayResult == null) {
                    TrendLog.e(TAG, "prePayId is null and put process to IDLE")
                    withContext(Dispatchers.Main) {
                        observer(builder)
                        builder.onError(
                            PayException(
                                context.resources.getString(R.string.net_error),
                                -104
                            )
                        )
                        endPayProcess()
                        // As in the other start methods, idle is set again after endPayProcess has
                        // already set it.
                        payState = IDLE_STATE
                    }
                    return@launch
                }
                TrendLog.d(TAG, "begin to active wx pay entry activity")
                prepayId = prePayResult.prepayId
                orderId = prePayResult.orderId
                val req = PayReq()
                req.appId = prePayResult.appid
                req.partnerId = AppConstants.PAGE_CACHE_KEY
                req.prepayId = prePayResult.prepayId
                req.packageValue = AppConstants.WX_PAY_TAG
                req.nonceStr = prePayResult.nonce
                req.timeStamp = prePayResult.timestamp
                req.sign = prePayResult.sign

                TrendLog.d(TAG, "now you find that nonceStr:" + req.nonceStr)
                TrendLog.d(TAG, "begin to sendReq(request)")

                // The AI order's callback is the same PayCallback type, so its success also goes
                // to the coin success bus key.
                payCallback = PayCallback(builder, observer)

                // 放到下一帧再执行
                Handler(Looper.getMainLooper()).post { onFirstApiFinished() }

                wxApi?.sendReq(req)
            }
        } else {
            Toast.makeText(
                context,
                context.resources.getString(R.string.cash_pay_install_weixin),
                Toast.LENGTH_LONG
            ).show()
            TrendLog.e(TAG, "please install weixin app before pay!!!")
            observer(builder)
            builder.onError(
                PayException(
                    context.resources.getString(R.string.cash_pay_install_weixin),
                    -108
                )
            )
        }
    }

    /**
     * Ties one payment's builder and observer together. Both methods rerun observer, report to the
     * builder, return payState to idle and clear the shared payCallback.
     */
    class PayCallback(val builder: PayRequest, val observer: (PayRequest) -> Unit) {
        fun onSuccess(outTradeNo: Long) {
            TrendLog.d(TAG, "get success info.for all")
            // The trade number is posted on the KEY_PAY_BUY_COIN_SUCCESS key before the caller's
            // handler runs, so every observer of that key hears of each success, whichever start
            // method began it.
            LiveEventBus.get().with("KEY_PAY_BUY_COIN_SUCCESS")
                .postValue(outTradeNo);
            observer(builder)
            builder.onSuccess(outTradeNo)
            // Cleanup comes after the caller's handler, so payState still reads paying while
            // onSuccess runs.
            endPayProcess()
            payCallback = null
        }

        /**
         * exception may be null and is passed on unchanged.
         */
        fun onError(exception: PayException?) {
            observer(builder)
            builder.onError(exception)
            // Idle is restored after the handler, as in onSuccess, then the shared reference is
            // dropped.
            endPayProcess()
            payCallback = null
        }
    }

    /**
     * 结束支付流程，回到空闲状态
     *
     */
    fun endPayProcess() {
        // Called on every end path: from a thrown prepay request, from each null-result branch and
        // from both PayCallback outcomes.
        TrendLog.d(TAG, "end Pay Process")
        payState = IDLE_STATE
    }

    /**
     * Defaults to true until something stores the key; showDeferNoAdultDialog stores false.
     */
    fun isFirstClickPay(): Boolean {
        return KVPrefs.getBoolean(
            "KEY_FIRST_CLICK_PAY",
            true
        )
    }

    fun setFirstClickPay(true_false: Boolean) {
        // Written straight to KVPrefs, so the flag lasts beyond this object's lifetime.
        KVPrefs.putBoolean("KEY_FIRST_CLICK_PAY", true_false)
    }

    fun showDeferNoAdultDialog(fm:FragmentManager) {
        // The dialog shows only its confirm button and is shown synchronously through showNow with
        // an empty tag.
        ConfirmDialog().apply {
            title = StringManifest.toXmlString(R.string.alert)
            topicName =
                StringManifest.toXmlString(R.string.with_defer_no_adult_to_charge)
            cancelVisible = false
        }.showNow(fm,"")
        // Runs right after showing, so isFirstClickPay returns false from here on, whether or not
        // the dialog is confirmed.
        setFirstClickPay(false)
    }

}
