/*
 * Requests a reward video from the ByteDance open ad SDK through one shared TTAdNative and shows
 * it on the given Activity once it is cached, relaying load errors, playback errors, close and
 * reward events to the caller. Two beginSendTimeAd overloads do this: one hands the caller an
 * AdCallbackAdapter to fill with handlers, the other reports through AdInfoCallback. Neither tells
 * the server anything; notifyServerReward is a separate call that posts the finish to the REST API
 * and, only on success, runs onDone and broadcasts ON_AI_POINT_CHANGED over LiveEventBus.
 */
package com.valtemex.melody.utils.ad

import android.app.Activity
import android.os.Bundle
import android.util.Log
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.valtemex.melody.MainApplication
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.requestbody.VideoFinishBody
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.TrendLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object ADManager {

    private val ttAdManager = TTAdManagerHolder.get()

    /**
     * Built from the application instance, not from the Activity passed to each call, and reused
     * by every load.
     */
    private val ttAdNative = ttAdManager.createAdNative(MainApplication.getInstance())

    /**
     * Before each reported event, callback runs with the same AdCallbackAdapter so the caller can
     * register handlers, then the matching stored handler is invoked. The lambda runs again on
     * every event (cached, video error, reward), so handlers registered inside it are replaced
     * each time.
     */
    fun beginSendTimeAd(ac: Activity, callback: (AdCallbackAdapter) -> Unit) {
        val adSlot = AdSlot.Builder()
            //广告位id
            .setCodeId("YOUR_AD_SLOT_ID")

            //根据广告类型判断
            .setAdLoadType(TTAdLoadType.LOAD)
            .build()
        // One adapter per load, shared by all events of that load.
        val adCallback = AdCallbackAdapter()
        ttAdNative.loadRewardVideoAd(
            adSlot,
            object : TTAdNative.RewardVideoAdListener {
                override fun onError(p0: Int, p1: String?) {
                    TrendLog.e("keke", "p1:$p1")
                    // Lambda before handler, so a handler registered in this same invocation is
                    // the one that runs; reversed, the default no-op or an older handler would run
                    // instead.
                    callback.invoke(adCallback)
                    adCallback.onAdError()
                }

                // Only logs; showing waits for onRewardVideoCached below.
                override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {

                    Log.e("keke", "onRewardVideoAdLoad: 1111")
                }

                @Deprecated("Deprecated in Java")
                override fun onRewardVideoCached() {

                }

                override fun onRewardVideoCached(rewardVideoAd: TTRewardVideoAd?) {

                    Log.e("keke", "onRewardVideoCached: 2222")
                    // onAdStartPlay runs here, on caching, before showRewardVideoAd is called.
                    callback.invoke(adCallback)

                    adCallback.onAdStartPlay()
                    // The listener is attached before showRewardVideoAd so events from this play
                    // reach it.
                    rewardVideoAd?.setRewardAdInteractionListener(object :
                        TTRewardVideoAd.RewardAdInteractionListener {
                        override fun onAdShow() {
                            Log.e("keke", "onAdShow: 5555")
                            TrendLog.i("keke", "onAdShow: ")
                        }

                        override fun onAdVideoBarClick() {
                            Log.e("keke", "onAdVideoBarClick: 66666")
                            TrendLog.i("keke", "onAdVideoBarClick: ")
                        }

                        override fun onAdClose() {
                            Log.e("keke", "onAdClose: 77777")
                            TrendLog.i("keke", "onAdClose: ")
                        }

                        override fun onVideoComplete() {
                            Log.e("keke", "onVideoComplete: 88888")
                            TrendLog.i("keke", "onVideoComplete: ")
                        }

                        override fun onVideoError() {
                            Log.e("keke", "onVideoError: 9999")
                            callback.invoke(adCallback)
                            adCallback.onAdError()
                        }

                        @Deprecated("Deprecated in Java")
                        override fun onRewardVerify(
                            p0: Boolean,
                            p1: Int,
                            p2: String?,
                            p3: Int,
                            p4: String?
                        ) {
                        }

                        override fun onRewardArrived(
                            p0: Boolean,
                            p1: Int,
                            p2: Bundle?
                        ) {
                            TrendLog.i("keke", "onRewardArrived: ")
                            // Runs onAdFinishPlay without looking at p0, which the other overload
                            // passes on as isRewardValid.
                            callback.invoke(adCallback)
                            adCallback.onAdFinishPlay()
                        }

                        override fun onSkippedVideo() {
                            TrendLog.i("keke", "onSkippedVideo: ")
                        }

                    })
                    rewardVideoAd?.showRewardVideoAd(ac)
                }
            })
    }

    /**
     * What a caller of beginSendTimeAd(ac, AdInfoCallback) hears about one reward video: the load
     * starting, failing (with the SDK's message, or null when the video broke while playing),
     * succeeding (the video is about to show), the video closing, and the reward (isReward false
     * when the SDK judged the view not to earn it).
     */
    interface AdInfoCallback {
        fun onStartLoadAd()

        fun onFail(message: String?)

        fun onSuccess(data: AdInfo<TTRewardVideoAd?>?)

        fun onClose()

        fun onReward(ad: AdInfo<TTRewardVideoAd?>?, isReward: Boolean, msg: String?)
    }

    /**
     * Loads a reward video and shows it once it is cached, telling [callback] each step.
     */
    fun beginSendTimeAd(ac: Activity, callback: AdInfoCallback) {
        // Reported synchronously, before the load request is sent.
        callback.onStartLoadAd()
        val adSlot = AdSlot.Builder()
            //广告位id
            .setCodeId("YOUR_AD_SLOT_ID")
            .setAdLoadType(TTAdLoadType.LOAD)
            .build()
        ttAdNative.loadRewardVideoAd(
            adSlot,
            object : TTAdNative.RewardVideoAdListener {
                override fun onError(p0: Int, p1: String?) {
                    TrendLog.e("keke", "p1:$p1")
                    // Load failure carries the SDK's message; playback failure below passes null
                    // instead.
                    callback.onFail(p1)
                }

                override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
                }

                @Deprecated("Deprecated in Java")
                override fun onRewardVideoCached() {
                }

                override fun onRewardVideoCached(rewardVideoAd: TTRewardVideoAd?) {
                    // The same AdInfo is given to onSuccess and later to onReward, so the caller
                    // can match the reward to the ad it was shown.
                    val info = AdInfo<TTRewardVideoAd?>(rewardVideoAd)
                    callback.onSuccess(info)
                    rewardVideoAd?.setRewardAdInteractionListener(object :
                        TTRewardVideoAd.RewardAdInteractionListener {
                        override fun onAdShow() {}

                        override fun onAdVideoBarClick() {}

                        override fun onAdClose() {
                            callback.onClose()
                        }

                        override fun onVideoComplete() {}

                        override fun onVideoError() {
                            callback.onFail(null)
                        }

                        @Deprecated("Deprecated in Java")
                        override fun onRewardVerify(p0: Boolean, p1: Int, p2: String?, p3: Int, p4: String?) {}

                        override fun onRewardArrived(isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?) {
                            // Passes the SDK's validity flag through; msg is always null here.
                            callback.onReward(info, isRewardValid, null)
                        }

                        override fun onSkippedVideo() {}
                    })
                    rewardVideoAd?.showRewardVideoAd(ac)
                }
            })
    }

    /**
     * Reports a finished video to the server as VideoFinishBody(bizType, bizId), defaulting to 1
     * and 0. Any thrown error becomes null through getOrNull, so a failed request, a throw from
     * dataConvert, or a non-success result all end silently: onDone is not run and no event is
     * posted.
     */
    fun notifyServerReward(
        bizType: Int = 1,
        bizId: Int = 0,
        onDone: () -> Unit,
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            val result = runCatching {
                RequestManager.getInstance().apiService.getAdVideoFinish(
                    VideoFinishBody(
                        bizType,
                        bizId
                    )
                ).dataConvert()
            }.getOrNull()
            if (result?.isSuccess == true) {
                onDone()
                // Posted after onDone returns; both run on the main thread because the coroutine
                // was launched on Dispatchers.Main.
                LiveEventBus.get().with("ON_AI_POINT_CHANGED").post()
            }

        }
    }
}
