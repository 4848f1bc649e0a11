/*
 * Turns an incoming deep-link Uri into an in-app action by matching its exact path in handleScheme
 * and passing it to one handler. Handlers read query parameters from the Uri. Most fall back to
 * defaults, or return silently, when a value is missing or cannot be parsed. They then call
 * Routers, start an activity, show a dialog fragment, or launch a coroutine. Some handlers record
 * the Uri in lastUri, which callers read back through getLastUri. Handlers that may run inside
 * SchemeActivity or UMengPushActivity finish that activity once navigation starts, so it does not
 * stay on the back stack.
 */
package app.scheme

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.Log
import com.pelroza.space.R
import com.umeng.message.UmengNotifyClickActivity
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.model.detail.FloatingImageBean
import com.valtemex.melody.ui.login.LoginActivity
import com.valtemex.melody.ui.dorsaren.create.FirstCreatePzoneActivity
import com.valtemex.melody.ui.scheme.SchemeActivity
import com.valtemex.melody.ui.scheme.UMengPushActivity
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.ad.ADManager
import com.valtemex.melody.utils.ad.AdInfo
import com.valtemex.melody.utils.app_store.AppStoreManager
import com.valtemex.melody.utils.extension.showLoading
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.manager.ActivityStackManager
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.utils.tracking.TrackingSource
import com.valtemex.melody.utils.update.UpdateHelper
import com.valtemex.melody.utils.web_url.WebManager
import app.api.IntentKeys
import app.home.viewmodel.SzoneDetailHolder
import app.share.card.ShareCardDialog
import app.share.space.DrawLotsDialog
import app.ui.base.BaseActivity2
import app.ui.dialog2.ReportDialog2
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 系统路由类，用于处理Scheme
 */
object SchemeRouter {

    /**
     * Shared singleton state for the whole process. It is replaced only by setLastUri, which also
     * accepts null, or by the user, follows, fans, space and h5 handlers.
     */
    private var lastUri: Uri? = null

    fun setLastUri(uri: Uri?) {
        this.lastUri = uri
    }

    fun getLastUri() = lastUri


    /**
     * Matching uses data.path alone, exactly and case-sensitively, so query parameters never
     * choose the handler. A path with a trailing slash, or a null path, falls to the else branch.
     * Only the floating-image route uses extra.
     */
    fun handleScheme(activity: Activity, data: Uri, source: String, extra: Any? = null) {
        TrendLog.i("SchemeActivity", "Scheme path:${data.path}")
        when (data.path) {
            "/app/home" -> handleHome(activity, data)
            "/app/space/world" -> handleSpaceWorld(activity, data)
            "/app/user" -> handleUser(activity, data)
            "/app/dialog/report" -> handleReportDialog(activity, data)
            "/app/follows" -> handleFollows(activity, data)
            "/app/fans" -> handleFans(activity, data)
            "/app/notification" -> handleNotification(activity)
            "/app/login" -> handleLogin(activity)
            "/app/share/space" -> handleShareSpace(activity, data)
            "/app/space/subscribers" -> handleSubscribers(activity, data)
            "/app/setting" -> handleSettings(activity)
            "/app/wallet" -> handleWallet(activity, data)
            "/app/member/center" -> handleMemberCenter(activity, data)
            "/app/member/pay" -> handleMemberPay(activity, data)
            "/app/member/state" -> handleMemberState(activity, data)
            "/app/real_name" -> handleRealName(activity, data)
            "/app/statistics" -> Routers.toStatistics(activity)
            "/app/privacy" -> openPrivacyPage(activity)
            "/app/agreement" -> openAgreement(activity)
            "/app/dialog/floating-image" -> showFloatingImage(activity, extra)
            "/app/report/page" -> handleReportPage(activity, data)
            "/app/rewarded-ad" -> handleRewardedAd(activity, data)
            "/app/invite" -> handleInvite(activity, data)
            "/app/anonymous/invite" -> handleAnonymousInvite(activity, data)
            "/app/time/letter" -> handleTimeLetter(activity, data)
            "/app/splash" -> handleSplash(activity)
            "/app/encourage/us" -> handleEncourageUs(activity, data)
            "/app/privacy/detail" -> handlePrivacyDetail(activity, data)
            "/app/medal/center" -> handleMedalCenter(activity, data)
            "/app/preference/setting" -> handlePreferenceSetting(activity, data)
            "/app/bonus" -> handleBonus(activity, data)
            "/app/anonymous-code" -> handleAnonymousCode(activity, data)
            "/app/setting/more" -> handleSettingsMore(activity, data)
            "/app/check/update" -> handleCheckUpdate(activity, data)
            "/app/create/jump/public" -> handleCreateJumpPublic(activity, data)
            "/app/create/public/notice" -> handlePublicNotice(activity, data)
            "/app/jump/from_public" -> handleJumpFromPublic(activity, data)
            "/app/create/public-space" -> handleCreateBelvaNia(activity, data)
            "/app/user-center" -> Routers.toSpaceChoose(activity, null)
            "/app/shop" -> handleShop(activity, data)
            "/app/harass-test" -> handleHarassTest(activity, data)
            "/app/h5" -> handleH5(activity, data)
            "/app/space" -> handleSpaceScheme(activity, data)
            else -> {
                // Unknown path: if at most one activity is alive, open home so the app still shows
                // a screen. Otherwise finish any notification-click or scheme activities in the
                // stack, which reveals the screen beneath them.
                if (ActivityStackManager.activityNums <= 1) {
                    Routers.toHome(activity)
                } else {
                    ActivityStackManager.activityStack?.forEach {
                        if (it is UmengNotifyClickActivity || it is SchemeActivity) it.finish()
                    }
                }
            }
        }
    }

    private fun handleHome(activity: Activity, uri: Uri) {
        // Only the text "true", in any letter case, gives true. A missing parameter or any other
        // value yields false, so openKeyboard=1 becomes false.
        val openKeyboard = runCatching {
            uri.getQueryParameter("openKeyboard")?.toBoolean()
        }.getOrNull() ?: false
        Routers.toHome(
            activity,
            openKeyboard = openKeyboard
        )
    }

    private fun handleSpaceWorld(activity: Activity, uri: Uri) {
        Routers.toSZoneListActivity(activity, TrackingSource.OTHER)
    }

    fun handleUser(activity: Activity, data: Uri) {
        // The key must be present. lastUri is recorded before parsing, so userId=abc still
        // overwrites lastUri. toLong then throws, runCatching yields null, and the method exits
        // without navigating.
        if (!data.queryParameterNames.contains("userId")) return
        lastUri = data
        val userId = runCatching {
            data.getQueryParameter("userId")?.toLong() ?: 0L
        }.getOrNull() ?: return
        Routers.toUserActivity(activity, userId)
        if (activity is SchemeActivity) {
            activity.finish()
        }
    }

    private fun handleReportDialog(activity: Activity, uri: Uri) {
        // A missing id becomes 0, but a malformed one makes runCatching yield null and aborts the
        // dialog. This applies to both userId and spaceId.
        val userId = runCatching {
            uri.getQueryParameter("userId")?.toLong() ?: 0L
        }.getOrNull() ?: return
        val spaceId = runCatching {
            uri.getQueryParameter("spaceId")?.toLong() ?: 0L
        }.getOrNull() ?: return
        // ReportDialog2 reads targetSpaceId as the reported user's id and myUserId as the space id.
        ReportDialog2().apply {
            targetSpaceId = userId
            myUserId = spaceId
        }.also {
            // The dialog attaches to the stack's top activity, not the passed one, so that top
            // activity must be a BaseActivity2 for the cast to succeed. showNow adds the fragment
            // synchronously.
            val lastActivity = ActivityStackManager.topActivity as BaseActivity2
            it.showNow(lastActivity.supportFragmentManager, "")
        }
    }

    fun handleFollows(activity: Activity, data: Uri) {
        // Unlike handleUser and handleFans, the key needs no separate check. toLongOrNull returns
        // null for a missing or malformed value, and the method returns before touching lastUri.
        val userId = data.getQueryParameter("userId")?.toLongOrNull() ?: return
        lastUri = data
        Routers.toFollowsActivity(activity, userId)
        if (activity is SchemeActivity) activity.finish()
    }

    fun handleFans(activity: Activity, data: Uri) {
        if (!data.queryParameterNames.contains("userId")) return
        lastUri = data
        val userId = runCatching {
            data.getQueryParameter("userId")?.toLong() ?: 0L
        }.getOrNull() ?: return
        Routers.toFansActivity(activity, userId)
        if (activity is SchemeActivity) {
            activity.finish()
        }
    }

    fun handleNotification(activity: Activity) {
        Routers.toNotificationActivity(activity)
        if (activity is SchemeActivity) activity.finish()
    }

    private fun handleLogin(activity: Activity) {
        TrendLog.i("handleLoginPage", "跳转到登录页面 logout")
        // The account is logged out before LoginActivity starts. NEW_TASK combined with CLEAR_TASK
        // removes the task's existing activities, so back cannot return to them.
        AccountManager.logoutAndQuitChannels()
        val intent = Intent(activity, LoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        activity.startActivity(intent)
    }

    private fun handleShareSpace(activity: Activity, uri: Uri) {
        // The block runs 400 ms later on the main thread and ignores the Uri. It shares whatever
        // SzoneDetailHolder.szoneDetail holds at that moment.
        Handler(Looper.getMainLooper()).postDelayed({
            val shareCard = ShareCardDialog()
            val spaceData = SzoneDetailHolder.szoneDetail

            //分享
            val arguments = Bundle()
            arguments.putString(IntentKeys.shareTitle, spaceData?.title)
            arguments.putString(IntentKeys.shareDesc, spaceData?.title)
            arguments.putString(IntentKeys.shareComment, spaceData?.description)
            arguments.putString(IntentKeys.shareThumb, spaceData?.bgPic)
            arguments.putInt(IntentKeys.mainColor, spaceData?.mainColor ?: 0)
            arguments.putParcelable(IntentKeys.roomOwner, spaceData?.owner)
            // The speakers list handed to the share card is always empty here.
            val speakers = arrayListOf<Parcelable>()
            arguments.putParcelableArrayList(IntentKeys.speakers, speakers)


            arguments.putInt(IntentKeys.roomStatus, spaceData?.status ?: 0)
            // If the space detail or its id is null, this elvis return leaves the posted block
            // after the bundle is partly filled, so no card is shown.
            arguments.putLong(IntentKeys.roomId, spaceData?.id ?: return@postDelayed)
            shareCard.arguments = arguments
            // launchWhenResumed delays showNow until the activity is resumed. An activity that is
            // not a BaseActivity2 never shows the card.
            if (activity is BaseActivity2) activity.lifecycleScope.launchWhenResumed {
                shareCard.showNow(activity.supportFragmentManager, "shareNew")
            }
        }, 400)
    }

    /**
     * 跳转时间信笺
     */
    private fun handleTimeLetter(activity: Activity, uri: Uri) {
        Routers.toTiming(activity)
    }

    private fun handleWallet(activity: Activity, uri: Uri) {
        Routers.toCashActivity(activity)
    }

    fun handleMemberCenter(activity: Activity, uri: Uri) {
        // A missing parameter becomes 0 through the elvis. A non-numeric one such as pos=top
        // throws NumberFormatException, which getOrDefault turns into 0. dialogType is parsed the
        // same way.
        val pos = runCatching { uri.getQueryParameter("pos")?.toInt() ?: 0 }.getOrDefault(0)
        val dialogType = runCatching { uri.getQueryParameter("dialogType")?.toInt() ?: 0 }.getOrDefault(0)
        Routers.toMemberCenterPage(activity, pos, dialogType)
    }

    fun handleMemberPay(activity: Activity, uri: Uri) {
        // Parses pos and dialogType exactly as handleMemberCenter does, then passes them after the
        // fixed first argument to toMemberPage.
        val pos = runCatching { uri.getQueryParameter("pos")?.toInt() ?: 0 }.getOrDefault(0)
        val dialogType = runCatching { uri.getQueryParameter("dialogType")?.toInt() ?: 0 }.getOrDefault(0)
        Routers.toMemberPage(activity, 12, pos, dialogType)
    }


    private fun handleMemberState(activity: Activity, uri: Uri) {
        // A new CoroutineScope on the main dispatcher is not tied to any lifecycle, so memberState
        // keeps running even if the activity finishes.
        CoroutineScope(Dispatchers.Main).launch {
            memberState(activity, uri)
        }
    }

    private fun handleSubscribers(activity: Activity, uri: Uri) {
        // spaceId must be present and parse as a Long. An empty value or spaceId=abc exits without
        // navigating.
        if (!uri.queryParameterNames.contains("spaceId")) return
        val spaceId = uri.getQueryParameter("spaceId") ?: return
        val spaceIdLong = runCatching { spaceId.toLong() }.getOrNull() ?: return
        Routers.toSzoneSubscribersActivity(activity, spaceIdLong)
    }

    private fun handleSettings(activity: Activity) {
        Routers.toSettingsActivity(activity)
    }

    private fun handleRealName(activity: Activity, uri: Uri) {
        Routers.toVerifyStateActivity(activity)
    }

    /**
     * 显示浮动图片的方法
     * @param activity 当前的Activity
     * @param extra 用于传递浮动图片信息
     */
    private fun showFloatingImage(activity: Activity, extra: Any?) {
        // extra must be a FloatingImageBean; null or any other type returns before anything is
        // shown. The dialog is shown only when the host is a BaseActivity2.
        if (extra == null) return
        val drawLotsDialog = DrawLotsDialog()
        val floatingImageBean = extra as? FloatingImageBean ?: return
        drawLotsDialog.spaceId = floatingImageBean.spaceId
        drawLotsDialog.iconId = floatingImageBean.iconId
        drawLotsDialog.durationMs = floatingImageBean.loadingTime
        drawLotsDialog.floatingIcon = floatingImageBean.floatingIcon
        drawLotsDialog.photoCallback = PhotoSelectionCallback(floatingImageBean)
        (activity as? BaseActivity2)?.supportFragmentManager?.let {
            drawLotsDialog.showNow(it, "")
        }
    }

    private fun openPrivacyPage(activity: Activity) {
        CommonUtil.openUrl(activity, activity.getString(R.string.privacy_web), activity.getString(R.string.privacy))
    }


    private fun openAgreement(activity: Activity) {
        CommonUtil.openUrl(activity, activity.getString(R.string.agreement_web), activity.getString(R.string.user_agreement))
    }

    private fun handleReportPage(activity: Activity, uri: Uri) {
        // type and spaceId default to 0 when missing or malformed. targetId defaults to 0 only
        // when missing; a malformed one such as targetId=x aborts the report route.
        val type = runCatching { uri.getQueryParameter("type")?.toInt() ?: 0 }.getOrDefault(0)
        val targetId = runCatching { uri.getQueryParameter("targetId")?.toLong() ?: 0L }.getOrNull() ?: return
        val spaceId = runCatching { uri.getQueryParameter("spaceId")?.toLong() ?: 0L }.getOrDefault(0L)
        Routers.toReportActivity(activity, type, targetId, spaceId)
    }

    /**
     * 处理计时奖励广告
     */
    private fun handleRewardedAd(activity: Activity, uri: Uri) {
        // Only a BaseActivity2 host runs the ad, since showLoading is called on it. bizType and
        // bizId fall back to 0 when missing or non-numeric.
        if (activity !is BaseActivity2) return
        val type = runCatching { uri.getQueryParameter("bizType")?.toInt() ?: 0 }.getOrDefault(0)
        val bizId = runCatching { uri.getQueryParameter("bizId")?.toInt() ?: 0 }.getOrDefault(0)
        // The loading indicator is shown before beginSendTimeAd starts. RewardedAdCallback
        // receives the host, the type and bizId.
        activity.showLoading()

        ADManager.beginSendTimeAd(activity, RewardedAdCallback(activity, type, bizId))
    }


    private fun handleInvite(activity: Activity, uri: Uri) {
        Routers.toMatureInvite(activity)
    }

    private fun handleAnonymousInvite(activity: Activity, uri: Uri) {
        // Goes to the same destination as handleInvite; the Uri is not read.
        Routers.toMatureInvite(activity)
    }

    private fun handleSplash(activity: Activity) {
        Routers.toSplashActivity(activity)
    }

    private fun handleEncourageUs(activity: Activity, uri: Uri) {
        // Posting to the main looper runs the store launch after the current main-thread message
        // finishes, on the main thread.
        Handler(Looper.getMainLooper()).post {
            AppStoreManager.launchAppDetail(activity, "com.pelroza.space", null)
        }
    }

    private fun handlePrivacyDetail(activity: Activity, uri: Uri) {
        Routers.toPrivacyDetail(activity)
    }

    private fun handleMedalCenter(activity: Activity, uri: Uri) {
        // A missing or unparsable userId falls back to the current account's userId. So a
        // medal-center link with no query opens that account's page.
        val userId = runCatching {
            uri.getQueryParameter("userId")?.toLong() ?: AccountManager.getCurrentUserInfo().userId
        }.getOrElse {
            AccountManager.getCurrentUserInfo().userId
        }
        Routers.toGarraTixActivity(activity, userId)
    }

    private fun handlePreferenceSetting(activity: Activity, uri: Uri) {
        Routers.toPreferenceSetting(activity)
    }

    private fun handleBonus(activity: Activity, uri: Uri) {
        if (activity == null) return
        Routers.openPayBonusPage(activity)
    }

    private fun handleAnonymousCode(activity: Activity, uri: Uri) {
        // bindInviteCode runs in a fresh main-dispatcher scope that is not bound to the activity.
        CoroutineScope(Dispatchers.Main).launch {
            bindInviteCode(activity)
        }
    }

    private fun handleHarassTest(activity: Activity, uri: Uri) {
        Routers.toManQuestion(activity)
    }

    private fun handleSettingsMore(activity: Activity, uri: Uri) {
        Routers.toUserSettingMoreActivity(activity)
    }

    private fun handleCheckUpdate(activity: Activity, uri: Uri) {
        if (activity is BaseActivity2) {
            // The current time is stored under KEY_LAST_UPDATE_TIME before the check starts. A
            // host that is not a BaseActivity2 does neither.
            KVPrefs.putLong("KEY_LAST_UPDATE_TIME", System.currentTimeMillis())
            UpdateHelper.checkUpdate(activity, 1)
        }
    }

    private fun handlePublicNotice(activity: Activity, uri: Uri) {
        Routers.toBelvaNiaNotice(activity)
    }

    private fun handleCreateBelvaNia(activity: Activity, uri: Uri) {
        // Starts the activity with enterFrom set to "1" and createBelvaNiaKey set to true; the Uri
        // is not read.
        val intent = Intent(activity, FirstCreatePzoneActivity::class.java).apply {
            putExtra(IntentKeys.enterFrom, "1")
            putExtra(IntentKeys.createBelvaNiaKey, true)
        }
        activity.startActivity(intent)
    }

    private fun handleCreateJumpPublic(activity: Activity, uri: Uri) {
        // createJumpSpace runs on Dispatchers.IO in an unscoped coroutine, off the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            createJumpSpace(activity)
        }
    }

    private fun handleJumpFromPublic(activity: Activity, uri: Uri) {
        // userId must be present and parse as a Long. A present but empty value makes toLong
        // throw, so the method exits. jumpBelvaNia receives both the Uri and the parsed id.
        if (!uri.queryParameterNames.contains("userId")) return
        val userId = runCatching {
            uri.getQueryParameter("userId")?.toLong() ?: 0L
        }.getOrNull() ?: return
        CoroutineScope(Dispatchers.IO).launch {
            jumpBelvaNia(activity, uri, userId)
        }
    }

    fun handleJumpSpace(activity: Activity, spaceId: Long) {
        // jumpSpace runs on Dispatchers.IO and receives only the id.
        CoroutineScope(Dispatchers.IO).launch {
            jumpSpace(spaceId)
        }
    }

    /**
     * 处理分空间链接
     */
    private fun handleSpaceScheme(activity: Activity, uri: Uri) {
        // lastUri is recorded as soon as the spaceId key exists, even if its value then fails to
        // parse.
        if (!uri.queryParameterNames.contains("spaceId")) return
        lastUri = uri
        val spaceId = uri.getQueryParameter("spaceId") ?: return
        val spaceIdLong = runCatching { spaceId.toLong() }.getOrNull() ?: return
        // postId, mainColor and commentId are optional and use the OrNull parsers. For example,
        // spaceId=12&postId=x opens space 12 with postId 0.
        val postId = uri.getQueryParameter("postId")?.toLongOrNull() ?: 0L
        val mainColor = uri.getQueryParameter("mainColor")?.toIntOrNull() ?: 0
        var commentId = uri.getQueryParameter("commentId")?.toLongOrNull() ?: 0L
        CoroutineScope(Dispatchers.Main).launch {
            // SzoneDetailCoroutine is built from the parsed values and invoked immediately, inside
            // a main-dispatcher coroutine.
            SzoneDetailCoroutine(postId, commentId, activity, spaceIdLong, mainColor)()
        }
    }


    private fun handleShop(activity: Activity, uri: Uri) {
        // Requires a current space; without one, nothing opens. pos becomes the tab id, 0 when
        // missing or non-numeric, and 0 is passed as the third argument.
        val id = AccountManager.getCurrentSpaceData()?.id ?: return
        Log.e("keke", "handleDressShop: 处理szoneId:${id}")
        val tabId =
            runCatching { uri.getQueryParameter("pos")?.toInt() }.getOrNull()
                ?: 0
        Log.e("keke", "handleDressShop: 处理当前地数据地东西：${tabId}")
        Routers.toDressShop(activity, id, 0, tabId)
    }

    fun handleH5(activity: Activity, data: Uri) {
        // The url key is required, and lastUri is recorded before any parsing.
        if (!data.queryParameterNames.contains("url")) return
        lastUri = data
        val url = data.getQueryParameter("url") ?: ""
        var isFullScreen = "false"
        var title = ""
        var mainColor = 0
        try {
            // Display options come from the query of the embedded url itself, not from the scheme
            // Uri. If parsing fails, the defaults "false", "" and 0 are kept.
            val uri = Uri.parse(url)
            isFullScreen = runCatching { uri.getQueryParameter("isFullScreen") ?: "false" }.getOrDefault("false")
            title = runCatching { uri.getQueryParameter("title") ?: "" }.getOrDefault("")
            mainColor = runCatching { uri.getQueryParameter("mainColor")?.toInt() ?: 0 }.getOrDefault(0)
        } catch (e: Throwable) {

        }
        // The embedded url's authority is compared exactly against WebManager.tokenUrls. A match
        // opens the in-app data web view; anything else goes to CommonUtil.openUrl.
        val host = try {
            Uri.parse(url)?.authority ?: ""
        } catch (e: Throwable) {
            ""
        }
        if (host in WebManager.tokenUrls) {
            // Full screen is used only when isFullScreen is exactly the lowercase "true"; "TRUE"
            // gives a normal view.
            Routers.toDataWebView(activity, url, title, isFullScreen == "true", mainColor)
        } else {
            CommonUtil.openUrl(activity, url, title)
        }
        // Closes the scheme or push entry activity once the page has been launched.
        if (activity is SchemeActivity || activity is UMengPushActivity) {
            activity.finish()
        }
    }
}
