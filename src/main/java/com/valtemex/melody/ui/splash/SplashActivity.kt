/*
 * Decides where the app goes at launch and, on one path, shows a splash ad first. onCreate picks
 * one of three paths from the stored "isLogin" flag and the saved account's spaceId: login, the ad
 * path, or a profile fetch. The ad path asks the server whether to show a launch screen, tries the
 * Beizi splash ad, and falls back to the CSJ splash ad when Beizi fails to load. Ad endings
 * converge on openHomeOrAppLock, which opens the app-lock screen or home and finishes this
 * activity. isPaused and isNeedAppLock hold back that step until onResume when the Beizi ad closes
 * while the activity is paused.
 */
package com.valtemex.melody.ui.splash

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.widget.FrameLayout
import com.beizi.fusion.AdListener
import com.beizi.fusion.SplashAd
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.valtemex.melody.R
import com.valtemex.melody.MainApplication
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.ui.login.LoginActivity
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.StatusBarCompat
import com.valtemex.melody.utils.ad.TTAdManagerHolder
import com.valtemex.melody.utils.ad.UIUtils
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.utils.tracking.TrackingEvent
import com.valtemex.melody.utils.tracking.TrackingHelper
import com.valtemex.melody.utils.tracking.TrackingType
import app.ui.base.BaseActivity2
import app.lock.dialog.UserLockManager
import app.profile.viewmodel.UserProfileViewModel
import com.gyf.immersionbar.ImmersionBar
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SplashActivity : BaseActivity2() {

    val logTag = "ttad SplashActivity"
    private var splashAd: SplashAd? = null
    /**
     * Holds the coroutine started by showAdOrJumpHome or jumpToCreateSpace, so onDestroy can
     * cancel it; onCreate starts at most one of them.
     */
    private var launchJob: Job? = null

    // 是否需要密码校验
    var isNeedAppLock = false
        set(value) {
            // Set to true only by the Beizi onAdClosed callback when the activity is paused;
            // onResume reads it to run the postponed routing.
            field = value
        }

    // 是否已暂停
    var isPaused = false
        set(value) {
            // Flipped by onPause and onResume, and read when the Beizi ad closes to decide whether
            // routing can run now or must wait.
            field = value
        }

    /**
     * Sends the splash page impression event through the UM tracking type; onCreate calls it once,
     * after the routing decision has been started.
     */
    private fun trackSplashImpression() {
        TrackingHelper.event(TrackingEvent.IMP_SPLASH_PAGE)
            .with(TrackingType.UM)
            .track()
    }

    /**
     * Timeout in milliseconds handed to the CSJ loadSplashAd call; the Beizi ad gets its own 5000
     * ms value.
     */
    private val timeoutMs = 3000
    /**
     * Stays null until loadCsjSplashAd creates it.
     */
    private var adNative: TTAdNative? = null

    // 穿山甲代码位id
    private val codeId = "YOUR_CSJ_CODE_ID"

    /**
     * 穿山甲开屏广告
     */
    private var csjSplashAd: CSJSplashAd? = null

    /**
     * Attached only to CSJ ads whose interactionType is 4; every callback only writes to the log.
     */
    class AppDownloadLogger : TTAppDownloadListener {

        /**
         * Makes onDownloadActive log once per listener instance even though progress is reported
         * repeatedly; nothing resets it.
         */
        private var isDownloading = false
        val logTag = "ttad SplashDL"

        override fun onIdle() {
        }

        override fun onDownloadActive(
            totalBytes: Long,
            currBytes: Long,
            fileName: String,
            appName: String
        ) {
            if (!isDownloading) {
                isDownloading = true
                Log.d(
                    logTag,
                    "下载中..."
                )
            }
        }

        override fun onDownloadPaused(
            totalBytes: Long,
            currBytes: Long,
            fileName: String,
            appName: String
        ) {
            Log.d(
                logTag,
                "下载暂停..."
            )
        }

        override fun onDownloadFailed(
            totalBytes: Long,
            currBytes: Long,
            fileName: String,
            appName: String
        ) {
            Log.d(
                logTag,
                "下载失败..."
            )
        }

        override fun onDownloadFinished(totalBytes: Long, fileName: String, appName: String) {
            Log.d(logTag, "下载完成...")
        }

        override fun onInstalled(fileName: String, appName: String) {
            Log.d(logTag, "安装完成...")
        }

    }

    /**
     * Keeps the activity behind a WeakReference so the ad SDK holding this listener does not hold
     * a strong reference to the activity.
     */
    class CsjSplashListener(activity: Activity?, var onAdClose: () -> Unit) : CSJSplashAd.SplashAdListener {

        val logTag = "ttad SplashAdListener"
        var activityRef = WeakReference(activity)

        override fun onSplashAdShow(ad: CSJSplashAd) {
            Log.d(logTag, "onAdShow")
        }

        override fun onSplashAdClick(ad: CSJSplashAd) {
            Log.d(logTag, "onAdClicked")
        }

        /**
         * Each close type, including values not matched by the when, ends by calling onAdClose,
         * which loadCsjSplashAd sets to openHomeOrAppLock.
         */
        override fun onSplashAdClose(ad: CSJSplashAd, closeType: Int) {
            when (closeType) {
                2 -> {
                    Log.d(logTag, "开屏广告点击倒计时结束")
                }
                1 -> {
                    Log.d(logTag, "开屏广告点击跳过 ")
                }
                3 -> {
                    Log.d(logTag, "点击跳转")
                }
                else -> {
                }
            }
            onAdClose.invoke()
        }
    }

    override fun setLayoutId(): Int = R.layout.activity_splash

    override fun fullScreen(): Boolean {
        return true
    }

    override fun getTitleText(): String = "SplashActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out)
        super.onCreate(savedInstanceState)
        MainApplication.get().setExtraInfo("icon")
        // Example: isLogin true with saved spaceId 0 goes to jumpToCreateSpace; isLogin true with
        // spaceId 12 goes to the ad path; isLogin false goes to login whatever the account holds.
        if (!KVPrefs.getBoolean("isLogin", false)) {
            jumpToLogin()
        } else if (AccountManager.hasInfo() && AccountManager.getCurrentUserInfo().spaceId > 0L) {
            showAdOrJumpHome()
        } else {
            jumpToCreateSpace()
        }

        // These steps run even after jumpToLogin has called finish, because finish does not end
        // onCreate early.
        StatusBarCompat.setStatusBarColor(this, Color.WHITE)
        trackSplashImpression()

        ImmersionBar.with(this).run {
            navigationBarColorInt(this@SplashActivity.resources.getColor(R.color.home_color_694bff))
            init()
        }
    }

    /**
     * Cancelling the Beizi ad and the launch coroutine keeps their callbacks from routing after
     * the activity is gone.
     */
    override fun onDestroy() {
        // 释放开屏广告
        splashAd?.cancel(this)
        launchJob?.cancel()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
    }

    override fun onResume() {
        super.onResume()
        isPaused = false
        // Runs the routing that the Beizi close callback postponed while the activity was paused.
        if (isNeedAppLock) {
            openHomeOrAppLock()
        }
    }

    /**
     * 开屏展示
     */
    private fun showAdOrJumpHome() {
        launchJob = CoroutineScope(Dispatchers.Main).launch {
            // runCatching turns a thrown exception into null, so a failed request and a missing
            // one take the same branch below.
            val req = kotlin.runCatching {
                UserProfileViewModel().requestLaunchScreen()
            }.getOrNull()
            // Stops here if the activity was destroyed while the request was in flight.
            if (isDestroyed) return@launch

            // Home or lock opens unless the request succeeded and show is exactly true; a null
            // show counts as false.
            if (req == null || !req.isSuccess || req.result?.show != true) {
                openHomeOrAppLock()
                return@launch
            }

            loadBeiziSplashAd()
        }
    }

    private fun loadBeiziSplashAd() {
        // The 5000L argument is the Beizi load timeout; the ad is later shown in the fl_ad
        // container.
        splashAd = SplashAd(this, null, "YOUR_BEIZI_SPLASH_ID", object : AdListener {

            override fun onAdShown() {
                Log.d("jordan ad", "onAdShown")
            }

            // Beizi load failure hands over to the CSJ ad instead of routing straight away.
            override fun onAdFailedToLoad(errorCode: Int) {
                Log.d("jordan ad", "onAdFailedToLoad $errorCode")
                loadCsjSplashAd()
            }

            // Routing from a paused activity is deferred via isNeedAppLock and picked up in
            // onResume.
            override fun onAdClosed() {
                Log.d("jordan ad", "onAdClosed")
                if (isPaused) {
                    isNeedAppLock = true
                } else {
                    openHomeOrAppLock()
                }
            }

            override fun onAdTick(millisUntilFinished: Long) {
            }

            override fun onAdLoaded() {
                Log.d("jordan ad", "onAdLoaded")
                if (splashAd != null) {
                    splashAd?.show(findViewById<FrameLayout>(R.id.fl_ad))
                }
            }

            override fun onAdClicked() {
                Log.d("jordan ad", "onAdClicked")
            }
        }, 5000L)
        // Requests the ad with the screen width and height, each passed through w.a.a.c.a.a and
        // truncated to Int.
        splashAd?.loadAd(
            w.a.a.c.a.a(DisplayUtil.getScreenWidth(this)).toInt(),
            w.a.a.c.a.a(DisplayUtil.getScreenHeight(this)).toInt()
        )
    }

    private fun loadCsjSplashAd() {
        adNative = TTAdManagerHolder.get().createAdNative(this)

        val displayMetrics = DisplayMetrics()

        @Suppress("DEPRECATION")
        this.windowManager.defaultDisplay.getRealMetrics(displayMetrics)
        val widthDp = UIUtils.getScreenWidthDp(this)
        val px = UIUtils.getScreenWidthInPx(this)
        val height = UIUtils.getScreenHeight(this)
        val heightDp = UIUtils.px2dip(this, height.toFloat())
        // The express size is given in dp (height converted from pixels with px2dip) while the
        // image size is given in pixels.
        val slot = AdSlot.Builder()
            .setCodeId(codeId)
            .setExpressViewAcceptedSize(widthDp.toFloat(), heightDp.toFloat())
            .setImageAcceptedSize(px, height)
            .setAdLoadType(TTAdLoadType.LOAD)
            .build()

        // Built before the load so that whichever ad is rendered routes onward when it closes.
        val listener = CsjSplashListener(this) {
            openHomeOrAppLock()
        }

        // Load start time; both load callbacks log the elapsed milliseconds from it.
        var st = System.currentTimeMillis()
        Log.d(logTag, "loadSplashAd: " + System.currentTimeMillis())
        adNative!!.loadSplashAd(slot, object : TTAdNative.CSJSplashAdListener {
            override fun onSplashRenderSuccess(ad: CSJSplashAd) {
                // When the container is missing, the ad is neither shown nor given a close
                // listener, and no routing starts here.
                if (findViewById<FrameLayout>(R.id.fl_ad) == null) {
                    return
                }
                csjSplashAd = ad
                csjSplashAd!!.showSplashView(findViewById<FrameLayout>(R.id.fl_ad))
                csjSplashAd!!.setSplashAdListener(listener)
                // 4: download-type ad
                if (ad.interactionType == 4) {
                    csjSplashAd!!.setDownloadListener(AppDownloadLogger())
                }
            }

            /**
             * 渲染失败回调
             */
            override fun onSplashRenderFail(ad: CSJSplashAd, csjAdError: CSJAdError) {
                // A render failure routes onward at once, like a load failure below.
                Log.d(logTag, csjAdError.msg)
                openHomeOrAppLock()
            }

            override fun onSplashLoadSuccess() {
                Log.d(logTag, "onSplashLoadSuccess: " + (System.currentTimeMillis() - st))
            }

            override fun onSplashLoadFail(error: CSJAdError) {
                Log.d(logTag, "onSplashLoadFail: " + (System.currentTimeMillis() - st) + " " + error.msg)
                openHomeOrAppLock()
            }
        }, timeoutMs)
    }

    private fun jumpToCreateSpace() {
        launchJob = CoroutineScope(Dispatchers.Main).launch {
            // Fetches the profile because the stored account has no info or no positive spaceId.
            val req = kotlin.runCatching { UserProfileViewModel().requestUserProfileSync(null) }.getOrNull()

            // If the profile request fails or returns no result, home or the lock screen opens, and
            // home fetches the profile itself.
            if (req == null || !req.isSuccess || req.result == null) {
                openHomeOrAppLock()
                return@launch
            }

            // The fresh profile is stored before routing so the next screen reads the updated
            // account.
            AccountManager.setCurrentUserInfo(req.result!!)
            // A null spaceId counts as 0, which sends the user to the space guide.
            val hasSpace = (req.result?.spaceId ?: 0L) > 0L

            if (!hasSpace) {
                Routers.toGuideSpace(this@SplashActivity)
            } else Routers.toHome(this@SplashActivity)
            // Finishes after either route so back navigation does not return to the splash screen.
            finish()

        }
    }

    private fun openHomeOrAppLock() {
        // Both branches of the lock check finish this activity after starting the next screen.
        UserLockManager.checkIfLocked { isLocked ->
            if (isLocked) {
                // 跳转解锁界面
                Routers.toAppLock(this@SplashActivity, 6)
                finish()
            } else {
                Routers.toHome(this@SplashActivity)
                finish()
            }
        }
    }

    private fun jumpToLogin() {
        // Finishing here removes the splash screen from the back stack behind the login screen.
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

}
