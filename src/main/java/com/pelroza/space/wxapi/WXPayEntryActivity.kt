/*
 * Receives WeChat Pay results and checks them with the server before reporting to
 * CashManager.payCallback. onResp turns an OK or common-error response into queryPayResult(0), and
 * it reports cancel or any other code as a PayException at once. queryPayResult polls the server
 * in a coroutine and retries with a growing delay while the status is 10. It hands status 20,
 * status 40 and other statuses to the matching handler on the UI thread. Each handler ends in
 * finishAfterTransition, which calls CashManager.endPayProcess, and the back key is ignored so the
 * activity stays open until one of these paths runs.
 */
package com.pelroza.space.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.requestbody.QueryPayBody
import com.valtemex.melody.api.restapi.model.detail.PayResultBean
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.log.TrendLog

import f.b0.a.a.payment.CashManager
import f.b0.a.a.payment.PayException
import app.api.AppConstants
import com.gyf.immersionbar.ImmersionBar

import com.pelroza.space.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * @Description  微信支付回调
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private var wxApi: IWXAPI? = null

    /**
     * Cache behind findCachedView, keyed by view id.
     */
    private val viewCache = mutableMapOf<Int, View>()
    val tag = "TAG_PAY"

    private fun queryPayResult(times: Int) {
        TrendLog.d(
            tag, "begin the " +
                    "$times" + "th query for result."
        )
        // The first call uses 0, so queries run for times 0 through 3. The call with times 4
        // reports code -106, shows a toast and closes the activity.
        if (times >= 4) {
            TrendLog.e(tag, "query error because of times >= 4.")
            CashManager.payCallback?.onError(
                PayException(
                    resources.getString(R.string.text_retry_to_much_times),
                    -106
                )
            )
            CashManager.endPayProcess()
            showToast(resources.getString(R.string.query_error))
            finishAfterTransition()
            return
        }
        // Runs on the main dispatcher. The outer runCatching catches anything the inner handlers
        // throw and reports it like a failed request.
        GlobalScope.launch(Dispatchers.Main) {
            runCatching {
                TrendLog.d(
                    tag,
                    "begin to query pay result for payment " + "${CashManager.prepayId ?: 0L}"
                )
                runCatching {
                    // Falls back to order id 0 and an empty prepay id when CashManager holds none.
                    val payResult = RequestManager.getInstance().getApiService().queryPayResult(
                        QueryPayBody(CashManager.orderId ?: 0L, CashManager.prepayId ?: "")
                    ).dataConvert()
                    payResult
                }.onSuccess {
                    // A response that failed or carries no result is reported through
                    // onOtherPayExists with code -101.
                    if (!it.isSuccess || it.result == null) {
                        TrendLog.d(tag, "query is error because net is error")
                        this@WXPayEntryActivity.runOnUiThread {
                            onOtherPayExists(this@WXPayEntryActivity)
                        }
                        return@onSuccess
                    }
                    val payResultData = it.result
                    // A missing status counts as 10, so it is polled again like a pending payment.
                    when (payResultData?.result ?: 10) {
                        // Pending status: waits times seconds and then calls queryPayResult again,
                        // which launches a fresh coroutine. Attempts 0 to 3 wait 0, 1, 2 and 3
                        // seconds, six seconds in all before the limit is hit.
                        10 -> {
                            // 延时后重新查询
                            delay(times * 1000L)
                            val nextCount = times + 1
                            TrendLog.e("TAG_PAY", "queryFourTimesResult: " + "继续请求 $nextCount")
                            queryPayResult(nextCount)
                            return@onSuccess
                        }
                        // Failed status: onPayFailed passes the server status 40 on as the error
                        // code.
                        40 -> {
                            TrendLog.e("TAG_PAY", "queryFourTimesResult: " + "支付失败40")
                            this@WXPayEntryActivity.runOnUiThread {
                                onPayFailed(
                                    this@WXPayEntryActivity,
                                    payResultData
                                )
                            }
                            return@onSuccess
                        }
                        20 -> {
                            TrendLog.e("TAG_PAY", "queryFourTimesResult: " + "获得支付成功20")
                            this@WXPayEntryActivity.runOnUiThread {
                                onPaySuccess(
                                    payResultData, this@WXPayEntryActivity
                                )
                            }
                            return@onSuccess
                        }
                        else -> {
                            // Any status other than 10, 20 and 40 is passed on as the error code
                            // by onPayUnknown.
                            this@WXPayEntryActivity.runOnUiThread {
                                onPayUnknown(this@WXPayEntryActivity, payResultData)
                            }
                            return@onSuccess
                        }
                    }
                }.onFailure {
                    this@WXPayEntryActivity.runOnUiThread {
                        onQueryError(
                            this@WXPayEntryActivity, it
                        )
                    }
                }
            }.onFailure {
                this@WXPayEntryActivity.runOnUiThread {
                    onQueryError(
                        this@WXPayEntryActivity, it
                    )
                }
            }
        }
        // Runs as soon as launch returns, before the query finishes, and it runs again on every
        // retry.
        ImmersionBar.with(this).apply {
            statusBarColor(R.color.home_bg_dark_141621)
        }.init()
    }

    /**
     * Every thrown failure of the query is reported with code -100, and the throwable's message is
     * only logged.
     */
    private fun onQueryError(activity: WXPayEntryActivity, it: Throwable) {
        TrendLog.e(activity.tag, "error because runcatching turns " + it.message)
        activity.apply {
            CashManager.payCallback?.onError(
                PayException(
                    resources.getString(R.string.net_error),
                    -100
                )
            )
            TrendLog.d(tag, "在这里结束1")
            finishAfterTransition()
        }
    }

    private fun onOtherPayExists(activity: WXPayEntryActivity) {
        activity.apply {
            CashManager.payCallback?.onError(
                PayException(
                    resources.getString(R.string.text_error_code),
                    -101
                )
            )
            TrendLog.d(tag, "在这里结束2")
            (findCachedView(com.valtemex.melody.R.id.tv_status) as TextView).text =
                resources.getString(R.string.text_has_other_pay)
            finishAfterTransition()
        }
    }

    private fun onPaySuccess(it: PayResultBean?, activity: WXPayEntryActivity) {
        activity.apply {
            // Reports the server-reported amount, or 0 when the bean is null.
            CashManager.payCallback?.onSuccess(it?.amount ?: 0L)
            TrendLog.d(tag, "在这里结束5")
            finishAfterTransition()
        }
    }

    /**
     * Uses the server status as the error code, or 0 when the bean is null.
     */
    private fun onPayUnknown(activity: WXPayEntryActivity, it: PayResultBean?) {
        activity.apply {
            CashManager.payCallback?.onError(
                PayException(
                    resources.getString(R.string.text_error_code),
                    it?.result ?: 0
                )
            )
            TrendLog.d(tag, "在这里结束3")
            finishAfterTransition()
        }
    }

    /**
     * Same reporting as onPayUnknown, reached only for status 40.
     */
    private fun onPayFailed(activity: WXPayEntryActivity, it: PayResultBean?) {
        activity.apply {
            CashManager.payCallback?.onError(
                PayException(
                    resources.getString(R.string.text_error_code),
                    it?.result ?: 0
                )
            )
            TrendLog.d(tag, "pay finish for error")
            TrendLog.d(tag, "在这里结束4")
            finishAfterTransition()
        }
    }

    /**
     * Every exit through this method ends the pay process in CashManager before the transition
     * starts.
     */
    override fun finishAfterTransition() {
        CashManager.endPayProcess()
        super.finishAfterTransition()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        TrendLog.d(tag, "onCreate:WxPayEntryActivity")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_entry_wx_pay)
        wxApi = WXAPIFactory.createWXAPI(this, AppConstants.WX_APP_ID)
        // Passes the launching intent to the SDK at once, which calls onResp on this handler.
        wxApi?.handleIntent(intent, this)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Keeps getIntent pointing at the newest SDK callback intent.
        setIntent(intent)
        TrendLog.d(tag, "onNewIntent")
        wxApi?.handleIntent(intent, this)
    }

    /**
     * Requests from WeChat are ignored, and only pay responses are acted on.
     */
    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        TrendLog.d(tag, "onResp: errCode = ${resp?.errCode}")
        TrendLog.e(tag, "onResp: constat:resp type:${resp?.type}")
        // Response types other than pay are ignored and leave the activity open.
        when (resp?.type) {
            ConstantsAPI.COMMAND_PAY_BY_WX -> {
                when (resp.errCode) {
                    BaseResp.ErrCode.ERR_OK -> {
                        TrendLog.d(tag, "start query for wechat pay success")
                        // WeChat's success code alone does not count as paid, and the server query
                        // decides the outcome.
                        queryPayResult(0)
                    }
                    BaseResp.ErrCode.ERR_COMM -> {
                        TrendLog.d(tag, "start query for wechat pay error")
                        // A common error also starts the query, so the server's status decides the
                        // outcome here too.
                        queryPayResult(0)
                    }
                    BaseResp.ErrCode.ERR_USER_CANCEL -> {
                        TrendLog.d(tag, "wechat pay cancel")
                        // Cancel is reported without a server query, with ERR_USER_CANCEL as the
                        // code.
                        CashManager.payCallback?.onError(
                            PayException(
                                StringManifest.toXmlString(R.string.pay_canceled),
                                BaseResp.ErrCode.ERR_USER_CANCEL
                            )
                        )
                        finishAfterTransition()
                    }
                    else -> {
                        TrendLog.d(tag, "wechat pay cancel")
                        // Any other code is passed on unchanged as the PayException code.
                        CashManager.payCallback?.onError(
                            PayException(
                                StringManifest.toXmlString(R.string.pay_no_reason),
                                resp.errCode
                            )
                        )
                        finishAfterTransition()
                    }
                }
            }
        }
    }

    fun clearViews() {
        viewCache.clear()
    }

    fun findCachedView(id: Int): View? {
        return viewCache.getOrPut(id) { findViewById(id) ?: return null }
    }

    /**
     * The empty body keeps the activity open until a result path calls finishAfterTransition.
     */
    override fun onBackPressed() {
        // 不响应返回键
    }
}
