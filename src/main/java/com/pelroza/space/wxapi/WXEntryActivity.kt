/*
 * Receives WeChat SDK callbacks. A show-message request opens the deep link carried in the
 * message's extension info, and a share response is passed to the parent callback activity; other
 * responses are ignored. initWxApi creates the IWXAPI instance and registers a receiver that
 * re-registers the app id whenever WeChat broadcasts a refresh. onDestroy unregisters that
 * receiver.
 */
package com.pelroza.space.wxapi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.View

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.weixin.view.WXCallbackActivity
import com.valtemex.melody.utils.log.TrendLog

import app.api.AppConstants

import org.json.JSONObject

/**
 * @Description 微信分享回调接口
 */
class WXEntryActivity : WXCallbackActivity(), IWXAPIEventHandler {
    /**
     * Stays null until initWxApi runs, and every use goes through ?. so calls made before then do
     * nothing.
     */
    var wxApi: IWXAPI? = null
    private fun initWxApi() {
        wxApi = WXAPIFactory.createWXAPI(this, AppConstants.WX_APP_ID, true)
        registerReceiver(
            appRegisterReceiver,
            IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wxApi?.handleIntent(intent, this)
        initWxApi()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(appRegisterReceiver)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        wxApi?.handleIntent(intent, this)
    }

    private val appRegisterReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Runs on each refresh broadcast, so the app id is registered again every time WeChat
            // asks for it.
            wxApi?.registerApp(AppConstants.WX_APP_ID)
            TrendLog.i("WX", "注册微信成功")
        }
    }

    private val schemeKey = "scheme"
    override fun onReq(req: BaseReq) {
        // Only show-message requests are handled here, and every other request falls through to
        // super.onReq.
        if (req.type == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX && req is ShowMessageFromWX.Req) {
            val showReq = req as ShowMessageFromWX.Req
            val message = showReq.message
            val extInfo = message.messageExt
            TrendLog.i("WX", "收到微信回调，extInfo：$extInfo")
            // Any exception is swallowed, whether from parsing extInfo as JSON, building the Uri
            // or starting the activity, and the activity finishes either way.
            kotlin.runCatching {
                // 打开 extInfo 中携带的 scheme
                val scheme = JSONObject(extInfo).optString(schemeKey)
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(scheme)
                    // NEW_TASK lets the view intent start in a task of its own, apart from this
                    // activity, which finishes right after.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivity(intent)
            }
            finish()
            return
        }
        super.onReq(req)
    }

    override fun onResp(resp: BaseResp?) {
        // Only share-to-WeChat responses reach the parent, and responses of any other type cause
        // no action.
        when (resp?.type) {
            ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX -> super.onResp(resp)
        }
    }

    private val viewCache = mutableMapOf<Int, View>()
    fun clearViews() {
        viewCache.clear()
    }

    fun findCachedView(id: Int): View? {
        // When the view is missing, the non-local return yields null before getOrPut stores
        // anything, so only found views are cached and a missing id is looked up again next time.
        return viewCache.getOrPut(id) { findViewById(id) ?: return null }
    }
}
