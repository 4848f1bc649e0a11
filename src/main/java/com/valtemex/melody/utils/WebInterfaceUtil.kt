/*
 * Exposes a JavaScript bridge to a WebView, so that page scripts can open dialogs, start payments,
 * save or share images, close screens and send events to native code. Each call comes in on a
 * WebView background thread. Work that touches the UI is therefore moved to the main thread
 * through a Handler post or a Main coroutine. Results go back to the page by loading javascript:
 * URLs that call page functions such as onGetAdReward, onPaySuccess, onPayFail and
 * onShareComplete. Many methods act only when the bridge's context is a particular activity type.
 */
package com.valtemex.melody.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.lifecycle.whenResumed
import com.google.gson.Gson
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.model.WebPayBean
import com.valtemex.melody.api.restapi.model.WebVersionBean
import com.valtemex.melody.ui.login.ChooseCountryCodeActivity
import com.valtemex.melody.ui.shop.DressShopActivity
import com.valtemex.melody.ui.web.CommonWebActivity
import com.valtemex.melody.utils.ad.ADManager
import com.valtemex.melody.utils.extension.hideLoading
import com.valtemex.melody.utils.extension.showLoading
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.manager.ActivityStackManager
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.utils.web_url.DataWebViewActivity
import app.share.card.ShareCardBottomDialog
import app.scheme.SchemeRouter
import app.share.image.ImageSaver
import app.ui.base.BaseActivity2
import app.ui.dialog.ai.AiSendPermissionDialog
import app.pay.cash.CashBottomDialog
import f.b0.a.a.payment.CashManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object WebInterfaceUtil {

    /**
     * Registers a new bridge under the name "android", so page scripts reach it as window.android;
     * the context given here can differ from the WebView's own context.
     */
    fun addCommonJsInterface(context: Context, webView: WebView) {
        webView.addJavascriptInterface(CommonJsInterface(context, webView), "android")
    }

    /**
     * Same registration, but the bridge's context is taken from the WebView itself.
     */
    fun addCommonJsInterface(webView: WebView) {
        webView.addJavascriptInterface(CommonJsInterface(webView.context, webView), "android")
    }

    /**
     * context decides which screen-specific actions apply, and webView is where the javascript:
     * callbacks are delivered.
     */
    class CommonJsInterface(val context: Context, val webView: WebView) {
        @JavascriptInterface
        fun rewardOrBuyDialog(ad: Boolean) {
            // Bridge methods run off the main thread, so the dialog is built and shown in a Main
            // coroutine; if the WebView's context is not a BaseActivity2, nothing is shown.
            CoroutineScope(Dispatchers.Main).launch {
                val activity = webView.context as? BaseActivity2 ?: return@launch
                val dialog = AiSendPermissionDialog().apply {
                    adAvailable = ad
                    // Runs with the dialog as receiver; when ad is false, the user gets only a
                    // toast and the dialog stays open.
                    watchAdAction = {
                        if (ad) {
                            showAd(this, activity)
                        } else {
                            this.showToast(this.getString(R.string.ad_rang_out))
                        }
                    }
                    // The 300 ms delay gives the pay page time to pause this activity, because
                    // whenResumed runs at once while the activity is still resumed; the page is
                    // told onGetAdReward only after the user returns.
                    buyDirectAction = {
                        Routers.openPayBonusPage(requireContext())
                        CoroutineScope(Dispatchers.Main).launch {
                            delay(300)
                            activity.whenResumed {
                                webView.loadUrl("javascript:onGetAdReward()")
                            }
                        }
                    }
                }
                // showNow commits the dialog synchronously, with an empty tag.
                dialog.showNow(activity.supportFragmentManager, "")

            }

        }

        /**
         * Shows a loading indicator that is hidden by the start, error, cancel or finish callback;
         * only a successful start dismisses the permission dialog, so after an error the user can
         * still choose to buy.
         */
        private fun showAd(dialog: AiSendPermissionDialog, activity: BaseActivity2) {
            activity.showLoading()
            ADManager.beginSendTimeAd(activity) {
                it.onAdStartPlay {
                    activity.hideLoading()
                    dialog.dismissAllowingStateLoss()
                }
                it.onAdError {
                    activity.hideLoading()
                    activity.showToast(activity.getString(R.string.ad_play_fail))
                }
                it.onAdCancel {
                    // whenResumed suspends, so it needs a coroutine; the cancel toast waits until
                    // this activity is back in front of the ad.
                    CoroutineScope(Dispatchers.Main).launch {
                        activity.hideLoading()
                        activity.whenResumed {
                            activity.showToast(activity.getString(R.string.cancel_ad))
                        }
                    }
                }
                it.onAdFinishPlay {
                    // After a 300 ms delay and a return to the resumed state, the server is
                    // notified first; the page callback and the toast run only in that
                    // notification's completion block.
                    CoroutineScope(Dispatchers.Main).launch {
                        delay(300)
                        activity.whenResumed {
                            ADManager.notifyServerReward {
                                webView.loadUrl("javascript:onGetAdReward()")
                                activity.showToast(activity.getString(R.string.finish_ad))
                            }
                        }
                    }
                }
            }
        }

        @JavascriptInterface
        fun sendRegion(region: String) {
            TrendLog.d("region", "you pass send region = $region")
            if (context is ChooseCountryCodeActivity) {
                context.closeAndSetResult(region)
            }
        }

        @JavascriptInterface
        fun closeCurrentWeb() {
            // Uses the bridge's constructor context, whereas closePage uses the WebView's context;
            // the two differ only when the two-argument registration passed another context.
            if (context is Activity) {
                context.finish()
            }
        }

        @JavascriptInterface
        fun quitAppCancelAccount() {
            // Acts only inside a DataWebViewActivity; a null view model means nothing happens.
            if (context is DataWebViewActivity) {
                context.cancellationViewModel?.cancelAccount()
            }
        }

        @JavascriptInterface
        fun closePage() {
            (this.webView.context as? Activity)?.finish()
        }

        @JavascriptInterface
        fun writeVersion(version: Int) {
            // The version number is stored under KEY_CURRENT_VERSION_PRIVACY, on the main looper.
            Handler(Looper.getMainLooper()).post {
                TrendLog.e("write_to_pref", "writeVersion: write webView version= $version")
                KVPrefs.putInt("KEY_CURRENT_VERSION_PRIVACY", version)
            }
        }

        @JavascriptInterface
        fun openScheme(scheme: String) {
            TrendLog.i("WebUtil", "open scheme:$scheme")
            // Routes from whatever activity is on top of the stack, not from this bridge's
            // context; with no activity on the stack the call is dropped, and "js" marks the
            // source of the scheme.
            val activity = ActivityStackManager.getTopActivity() ?: return
            val schemeUri = Uri.parse(scheme)
            SchemeRouter.handleScheme(activity, schemeUri, "js")
        }

        @JavascriptInterface
        fun saveImage(image: String) {
            // Runs 100 ms later on the main thread; text that is not valid Base64, or bytes that
            // BitmapFactory cannot decode, end the call silently with nothing saved.
            Handler(Looper.getMainLooper()).postDelayed({
                TrendLog.e("keke", "saveImage: 处理saveImage的字段：$image")
                //1. 处理bitmap,相关的img bytes数据
                val imageBytes = runCatching { Base64.decode(image, Base64.DEFAULT) }.getOrNull()
                    ?: return@postDelayed
                val handleBitmap =
                    BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                        ?: return@postDelayed

                TrendLog.e("keke", "saveImage: 处理saveImage的map:handle->$handleBitmap")

                ImageSaver.saveToGalleryLegacy(context, handleBitmap)

                // The toast appears only when context is an Activity; otherwise runCatching
                // swallows the failed cast after the image has already been saved.
                runCatching {
                    val activity = context as Activity
                    activity.showToast("保存成功")
                }
            }, 100)
        }

        @JavascriptInterface
        fun onDecorationSet(type: Int, effect: String?) {
            // Sends type and effect together as one array; the second event is posted only when
            // current space data exists, because the elvis return leaves the method before
            // posting.
            LiveEventBus.get()
                .with("KEY_REFRESH_BY_DRESS")
                .postValue(arrayOf(type, effect))

            LiveEventBus.get().with("refresh_szone_info")
                .postValue(
                    AccountManager.getCurrentSpaceData()?.id ?: return
                )
        }

        @JavascriptInterface
        fun getAppVersion(jsonObj: String) {
            TrendLog.i("WebUtil", "getAppVersion--71")
            // Malformed JSON makes Gson throw here on the bridge thread, before anything is
            // posted; only jsFunction is used, and only a CommonWebActivity host calls it back.
            val bean = Gson().fromJson(jsonObj, WebVersionBean::class.java)
            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.post {
                runCatching {
                    if (context is CommonWebActivity) {
                        context.callJs(bean?.jsFunction)
                    }
                }
            }
        }

        @JavascriptInterface
        fun pay(mdseId: Int, amount: Int, productId: String, mdseNum: Int) {
            TrendLog.d("pay", "Js调用支付接口，mdseId=$mdseId,amount=$amount")
            Handler(Looper.getMainLooper()).post {
                // Payment starts on the main thread; on success it sets KEY_IS_PURCHASE to 1, sets
                // KEY_IS_PURCHASE_365 too for any mdseId other than 101, and then calls
                // onPaySuccess('1') in the page.
                CashManager.startPay(
                    context,
                    mdseId,
                    amount,
                    mdseNum,
                    {},
                ) {
                    onSuccess {
                        KVPrefs.putInt("KEY_IS_PURCHASE", 1)
                        if (mdseId != 101) {
                            KVPrefs.putInt("KEY_IS_PURCHASE_365", 1)
                        }
                        Handler(Looper.getMainLooper()).post {
                            webView.loadUrl("javascript:onPaySuccess('1')")
                        }
                    }
                    // Example: the message can't pay becomes can\'t pay, giving
                    // javascript:onPayFail('can\'t pay'); a null response or message produces the
                    // text null inside the quotes.
                    onError { failResp ->
                        Handler(Looper.getMainLooper()).post {
                            // escaped so the message stays inside the JS string literal
                            val message = failResp?.message
                                ?.replace("\\", "\\\\")
                                ?.replace("'", "\\'")
                                ?.replace("\n", "\\n")
                            webView.loadUrl("javascript:onPayFail('" + message + "')")
                        }
                    }
                }
            }
        }

        @JavascriptInterface
        fun payByBuddhaDialog(mdseId: Int, amount: Int, productId: String, mdseNum: Int) {
            TrendLog.d("pay", "Js佛祖调用支付接口，mdseId=$mdseId,amount=$amount")
            Handler(Looper.getMainLooper()).post {
                // Same flow as pay, except that no purchase flags are written.
                CashManager.startPay(
                    context,
                    mdseId,
                    amount,
                    mdseNum,
                    {},
                ) {
                    onSuccess {
                        Handler(Looper.getMainLooper()).post {
                            webView.loadUrl("javascript:onPaySuccess('1')")
                        }
                    }
                    onError { failResp ->
                        Handler(Looper.getMainLooper()).post {
                            // escaped so the message stays inside the JS string literal
                            val message = failResp?.message
                                ?.replace("\\", "\\\\")
                                ?.replace("'", "\\'")
                                ?.replace("\n", "\\n")
                            webView.loadUrl("javascript:onPayFail('" + message + "')")
                        }
                    }
                }
            }
        }

        @JavascriptInterface
        fun payByDialog(jsonObj: String) {
            TrendLog.i("WebUtil", "payByDialog")
            // differCoin goes to the dialog as KEY_PAY_BALANCE_DIFF; the concrete host activity
            // decides which callback runs, and a host that is neither a DressShopActivity nor a
            // DataWebViewActivity gets no dialog.
            val data = Gson().fromJson(jsonObj, WebPayBean::class.java)
            CoroutineScope(Dispatchers.Main).launch {
                if (context is DressShopActivity) {
                    val dialog = CashBottomDialog()
                        .apply {
                            arguments = Bundle().apply {
                                putLong("KEY_PAY_BALANCE_DIFF", data.differCoin)
                            }
                            // runCatching covers the case where the dialog's context is null or
                            // not a DressShopActivity when a coin is picked.
                            this.onCoinSelected = {
                                runCatching {
                                    val activity = this@apply.context as DressShopActivity
                                    activity.callJsFunction(data.jsFunction)
                                }
                            }

                        }
                    dialog.showNow((context as DressShopActivity).supportFragmentManager, "")
                } else if (context is DataWebViewActivity) {
                    val dialog = CashBottomDialog()
                        .apply {
                            arguments = Bundle().apply {
                                putLong("KEY_PAY_BALANCE_DIFF", data.differCoin)
                            }
                            // In this host a selected coin leads to sendPayCheck instead of a
                            // direct JS call.
                            this.onCoinSelected = {
                                runCatching {
                                    val activity = this@apply.context as DataWebViewActivity
                                    activity.sendPayCheck(data.jsFunction)
                                }
                            }
                        }
                    dialog.showNow((context as DataWebViewActivity).supportFragmentManager, "")
                }
            }
        }

        @JavascriptInterface
        fun onDecorationBuy(type: Int) {
            // Only the item type is broadcast; listeners on KEY_REFRESH_BY_BUY decide what to
            // reload.
            LiveEventBus.get()
                .with("KEY_REFRESH_BY_BUY")
                .postValue(type)
        }

        @JavascriptInterface
        fun onCoinUpdate() {
            // Posts an event with no payload, to signal a coin purchase.
            LiveEventBus.get()
                .with("KEY_PAY_BUY_COIN_SUCCESS")
                .post()
        }

        @JavascriptInterface
        fun shareTextAndImage(text: String?, image: String?) {
            // The two-argument call uses invitationType 0.
            shareTextAndImage(text, image, 0)
        }

        @JavascriptInterface
        fun shareTextAndImage(text: String?, image: String?, invitationType: Int) {
            Handler(Looper.getMainLooper()).postDelayed({
                TrendLog.e("keke", "shareTextAndImage: 处理saveImage的字段：$image")
                // A null image, bad Base64 or undecodable bytes all leave bitmap null, and the
                // dialog is still shown with only the text.
                val bitmap: Bitmap? =
                    if (image == null) null else runCatching { Base64.decode(image, Base64.DEFAULT) }.getOrNull()
                        ?.let { imageBytes ->
                            BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                        }

                TrendLog.e("keke", "shareTextAndImage: 处理saveImage的map:handle->$bitmap")

                val dialog = ShareCardBottomDialog()
                dialog.shareText = text
                dialog.state = invitationType
                dialog.setBitmap(bitmap)
                // The dialog's result is inserted into the JS call without quotes.
                dialog.callback = {
                    webView.loadUrl("javascript:onShareComplete($it)")
                }
                // The bridge's context must be a BaseActivity2, or this cast throws inside the
                // posted runnable.
                dialog.showNow((context as BaseActivity2).supportFragmentManager, "")
            }, 100)
        }

        @JavascriptInterface
        fun refreshSpace(spaceId: String) {
            // spaceId must be decimal digits, so "42" posts 42L; any other text makes toLong
            // throw, and nothing is posted.
            LiveEventBus.get().with("AI_REFRESH")
                .postValue(spaceId.toLong())
        }
    }
}
