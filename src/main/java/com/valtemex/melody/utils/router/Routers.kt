package com.valtemex.melody.utils.router

import android.app.Activity
import android.app.ActivityOptions
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.util.Log
import android.view.View
import androidx.core.app.ActivityOptionsCompat
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.account.UserInfo
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.model.AvatarFrameBean
import com.valtemex.melody.api.restapi.model.CardMediaBean
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import com.valtemex.melody.api.restapi.requestbody.SendPostMessageBody
import com.valtemex.melody.ui.admin.PunishmentActivity
import com.valtemex.melody.ui.admin.ThrottleActivity
import com.valtemex.melody.ui.common.CommonActivity
import com.valtemex.melody.ui.discover.DiscoverActivity
import com.valtemex.melody.ui.edit_page.PublishPostActivity
import com.valtemex.melody.ui.edit_space.MatureEditSpaceActivity
import com.valtemex.melody.ui.home.MainActivity
import com.valtemex.melody.ui.home.notification.NotificationActivity
import com.valtemex.melody.ui.home.notification.NotificationDetailActivity
import com.valtemex.melody.ui.home.spaces.SpaceChooseActivity
import com.valtemex.melody.ui.local_lock.AppLockActivity
import com.valtemex.melody.ui.login.LoginActivity
import com.valtemex.melody.ui.login.RegisterActivity
import com.valtemex.melody.ui.login.RegisterDescActivity
import com.valtemex.melody.ui.login.login_flow.NatureShareActivity
import com.valtemex.melody.ui.login.man_quest.ManQuestionActivity
import com.valtemex.melody.ui.pay.cash.CashActivity
import com.valtemex.melody.ui.dorsaren.EditSzoneActivity
import com.valtemex.melody.ui.dorsaren.DorsaRenActivity
import com.valtemex.melody.ui.dorsaren.create.FirstCreatePzoneActivity
import com.valtemex.melody.ui.dorsaren.create.GuideCreateSpaceActivity
import com.valtemex.melody.ui.phone_number.ChangePhoneNumberActivity
import com.valtemex.melody.ui.post_search.PostSearchActivity
import com.valtemex.melody.ui.privacy_setting.PrivacyTypeDetailActivity
import com.valtemex.melody.ui.privacy_setting.UserPrivacySettingActivity
import com.valtemex.melody.ui.report_ui.ReportActivity
import com.valtemex.melody.ui.search.SearchActivity
import com.valtemex.melody.ui.search.SearchRecommendUserActivity
import com.valtemex.melody.ui.shop.DressShopActivity
import com.valtemex.melody.ui.splash.SplashActivity
import com.valtemex.melody.ui.statistics.StatisticsActivity
import com.valtemex.melody.ui.statistics.list.StatisticsListActivity
import com.valtemex.melody.ui.statistics.picture.PicStaticsActivity
import com.valtemex.melody.ui.tag_page.TagTopicActivity
import com.valtemex.melody.ui.user.DayChallengeMoreActivity
import com.valtemex.melody.ui.user.PreferenceSettingActivity
import com.valtemex.melody.ui.user.UserSettingActivity
import com.valtemex.melody.ui.user.UserSettingsMoreActivity
import com.valtemex.melody.ui.user.account_safe.AccountSafeActivity
import com.valtemex.melody.ui.user.edit.AvatarEditActivity
import com.valtemex.melody.ui.user.fans.FansActivity
import com.valtemex.melody.ui.user.fans.FollowsActivity
import com.valtemex.melody.ui.user.fans.SubscribeSzoneActivity
import com.valtemex.melody.ui.user.fans.SubscribeUsersActivity
import com.valtemex.melody.ui.user.invite.MatureInviteActivity
import com.valtemex.melody.ui.user.member.VipMemberActivity
import com.valtemex.melody.ui.user.password_change.PasswordChangeActivity
import com.valtemex.melody.ui.user.timing.TimingActivity
import com.valtemex.melody.ui.user.vip_center.VipMemberCenterActivity
import com.valtemex.melody.ui.wear.GarraTixActivity
import com.valtemex.melody.ui.web.pictureview.MultiPictureWatcherActivity
import com.valtemex.melody.ui.web.pictureview.PictureWatcher
import com.valtemex.melody.ui.web.pictureview.PureBgWatcherActivity
import com.valtemex.melody.ui.web.pictureview.UserAvatarWatcherActivity
import com.valtemex.melody.ui.web.video.VideoWatcherActivity
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.manager.ActivityStackManager
import com.valtemex.melody.utils.web_url.DataWebViewActivity
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.tracking.TrackingSource
import com.valtemex.melody.verify.VerifyStateActivity
import app.api.DevConfig
import app.api.IntentKeys
import app.devpage.DevPageFragment
import app.home.notification.NotificationDetailListFragment
import app.home.notification.NotificationSettingFragment
import app.scheme.SchemeRouter
import app.space.tagdel.TagDelFragment
import app.ui.user.settings.AccountManagementFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import belvania.blockletter.BlockedUserListFragment
import belvania.blockletter.BelvaNiaBlockLetterFragment
import belvania.blockletter.BelvaNiaManageFragment

/**
 * Stateless holder of navigation helpers. Extra keys are a mix of IntentKeys constants and string
 * literals, and the receiving screen must read the same key. For example, the "key_space_id",
 * "KEY_POSITION" and "space_id" literals are each spelled out in more than one function here.
 */
object Routers {

    /**
     * Opens MainActivity only when the saved login flag is true, and returns silently otherwise.
     * Both branches put the same extras. They differ only in task flags and in whether a running
     * MainActivity is finished first.
     */
    fun toHome(
        context: Context,
        needTranslationAnim: Boolean = true,
        openKeyboard: Boolean = false,
        openTimeChoose: Boolean = false,
        postId: Long? = null,
        queryByTime: Long? = null,
        isAddAccountMode: Boolean = false,
        spaceId: Long? = null,
        openNewPage: Boolean = false,
        isPublic: Boolean = false,
    ) {
        // The flag defaults to false when it has never been written, so a fresh install never
        // reaches MainActivity through this function.
        val isLogin = KVPrefs.getBoolean("isLogin", false)
        Log.i("onInit", "toHome: $spaceId")
        if (!isLogin) return
        // Starting an activity from an Application context needs FLAG_ACTIVITY_NEW_TASK, so this
        // branch always sets it. It adds CLEAR_TASK when switching accounts or forcing a fresh
        // page.
        if (context is Application) {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra(IntentKeys.translationAnim, needTranslationAnim)
            intent.putExtra(IntentKeys.showKeyboard, openKeyboard)
            intent.putExtra(IntentKeys.showTimeChoose, openTimeChoose)
            intent.putExtra(IntentKeys.roomIdAlt, spaceId)
            // isPublic is written under two different keys, belvaNia and KEY_FROM_SPACE, so a
            // screen may read either one.
            intent.putExtra(IntentKeys.belvaNia,isPublic)
            intent.putExtra(IntentKeys.KEY_FROM_SPACE, isPublic)
            // postId and queryByTime are added only when given, so the receiver sees a missing key
            // rather than a placeholder value.
            if (postId != null) {
                intent.putExtra(IntentKeys.roomPostId, postId)
            }
            if (queryByTime != null) {
                intent.putExtra(IntentKeys.spaceQueryTime, queryByTime)
            }
            if (isAddAccountMode || openNewPage) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            } else {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        } else {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra(IntentKeys.translationAnim, needTranslationAnim)
            intent.putExtra(IntentKeys.showKeyboard, openKeyboard)
            intent.putExtra(IntentKeys.showTimeChoose, openTimeChoose)
            intent.putExtra(IntentKeys.roomIdAlt, spaceId)
            intent.putExtra(IntentKeys.belvaNia,isPublic)
            intent.putExtra(IntentKeys.KEY_FROM_SPACE, isPublic)
            if (postId != null) {
                intent.putExtra(IntentKeys.roomPostId, postId)
            }
            if (queryByTime != null) {
                intent.putExtra(IntentKeys.spaceQueryTime, queryByTime)
            }
            if (isAddAccountMode || openNewPage) {
                // The MainActivity found on the stack is finished before the cleared task starts,
                // so two home screens never coexist after an account switch. If none is found, the
                // call is skipped.
                val mAct = ActivityStackManager.findMainActivity()
                mAct?.finish()
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            context.startActivity(intent)
        }
    }



    /**
     * Navigates by ARouter path without using the passed context, so ARouter chooses the starting
     * context itself.
     */
    fun openPayBonusPage(context: Context) {
        ARouter.getInstance()
            .build("/app/pay/bonus")
            .navigation()
    }

    /**
     * from is passed under enterHomeFrom so the home screen can tell which entry point opened it.
     */
    fun toMainActivity(from: Int) {
        ARouter.getInstance()
            .build("/app/home/main")
            .withInt(IntentKeys.enterHomeFrom, from)
            .navigation()
    }

    /**
     * 登录
     *
     * @param mode 0:默认 1:添加账号登录
     */
    fun toLoginActivity(context: Activity, mode: Int = 0) {
        // Only modes 0 and 1 start anything. Any other mode returns without opening the login
        // screen. Mode 1 adds the addAccount flag.
        if (mode == 0) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        }else if (mode == 1){
            context.startActivity(Intent(context, LoginActivity::class.java).apply {
                putExtra(IntentKeys.addAccount,true)
            })
        }
    }

    /**
     * isOldUser only adds the enterFrom marker. status and type are always sent, with status
     * defaulting to 120 when not given.
     */
    fun toRegisterActivity(
        context: Context,
        isOldUser: Boolean = false,
        type: Int = 0,
        status: Int = 120,
        isAddAccountMode:Boolean = false
    ) {
        val intent = Intent(context, RegisterActivity::class.java)
        if (isOldUser) {
            intent.putExtra(IntentKeys.enterFrom, IntentKeys.optionSeven)
        }
        intent.putExtra(IntentKeys.loginStatus, status)
        intent.putExtra(IntentKeys.invitationType, type)
        intent.putExtra(IntentKeys.addAccount,isAddAccountMode)
        // In add-account mode the current task is cleared, so Back cannot return to the previous
        // account's screens.
        if (isAddAccountMode){
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        context.startActivity(intent)
    }

    fun toRegisterDescActivity(context: Context, type: Int, status: Int) {
        val intent = Intent(context, RegisterDescActivity::class.java)
        intent.putExtra(IntentKeys.loginStatus, status)
        intent.putExtra(IntentKeys.invitationType, type)
        context.startActivity(intent)
    }

    fun toPhoneChangeActivity(context: Context) {
        context.startActivity(Intent(context, ChangePhoneNumberActivity::class.java))
    }

    /**
     * userInfo may be null and is passed through as-is. from records where the avatar viewer was
     * opened from.
     */
    fun toAvatarWatcher(context: Activity, userInfo: UserInfo?, from: String) {
        val intent = Intent(context, UserAvatarWatcherActivity::class.java)
        intent.putExtra(IntentKeys.userInfo, userInfo)
        intent.putExtra(IntentKeys.jumpForm, from)
        context.startActivity(intent)
    }

    fun toSubSzoneActivity(context: Context) {
        context.startActivity(Intent(context, SubscribeSzoneActivity::class.java))
    }

    fun toPasswordChange(context: Context) {
        context.startActivity(Intent(context, PasswordChangeActivity::class.java))
    }

    /**
     * A null context makes the safe call skip everything, so nothing opens and nothing is thrown.
     */
    fun toPunishment(context: Context?, userId: Long) {
        context?.startActivity(
            Intent(context, PunishmentActivity::class.java)
                .apply {
                    putExtra(IntentKeys.userId, userId)
                }
        )
    }

    /**
     * Same shape as toPunishment: a null context opens nothing, and otherwise the target user id
     * goes under IntentKeys.userId.
     */
    fun toThrottle(context: Context?, userId: Long) {
        context?.startActivity(
            Intent(context, ThrottleActivity::class.java)
                .apply {
                    putExtra(IntentKeys.userId, userId)
                }
        )
    }

    fun toDorsaRenPage(
        context: Activity,
        spaceId: Long,
        openReason: Int = 0,
        postId: Long = 0,
        commentId: Long = 0,
        mainColor: Int = 0,
        detailZoneBean: SzoneDetailBean? = null,
        showKeyboard: Boolean = false,
        needTranslanteAnim: Boolean = true,
        needNewPage: Boolean = false,
        queryByTime: Long? = null,
        from: Int,
    ) {
        // Opening your own space goes to MainActivity instead of DorsaRenActivity, unless
        // needNewPage is set. That branch drops openReason, mainColor and from, so those only
        // reach DorsaRenActivity.
        val currentSpaceId = AccountManager.currentUserInfo.spaceId

        // Example: if the current user's spaceId is 42 and spaceId is 42 with needNewPage false,
        // MainActivity opens. If spaceId is 43, or needNewPage is true, DorsaRenActivity opens
        // instead.
        if (spaceId == currentSpaceId && needNewPage.not()) {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra(IntentKeys.translationAnim, needTranslanteAnim)
            intent.putExtra(IntentKeys.showKeyboard, showKeyboard)
            intent.putExtra(IntentKeys.roomPostId, postId)
            intent.putExtra(IntentKeys.roomCommentId, commentId)
            intent.putExtra(IntentKeys.aiSpace,detailZoneBean?.isAI ?: false)
            intent.putExtra(IntentKeys.belvaNia,detailZoneBean?.isPublic ?: false)
            if (queryByTime != null) {
                intent.putExtra(IntentKeys.spaceQueryTime, queryByTime)
            }
            context.startActivity(intent)
        } else {
            val intent = Intent(context, DorsaRenActivity::class.java)
            intent.putExtra(IntentKeys.roomIdAlt, spaceId)
            intent.putExtra(IntentKeys.roomOpenReason, openReason)
            intent.putExtra(IntentKeys.roomPostId, postId)
            intent.putExtra(IntentKeys.roomCommentId, commentId)
            intent.putExtra(IntentKeys.showKeyboard, showKeyboard)
            // The bean's mainColor is preferred. The mainColor argument is used only when the
            // bean, or its mainColor, is null.
            intent.putExtra(IntentKeys.mainColor, detailZoneBean?.mainColor ?: mainColor)
            intent.putExtra(IntentKeys.trackingSource, from)
            // The AI and public flags come only from the bean, so calls without a bean always send
            // false for both.
            intent.putExtra(IntentKeys.aiSpace,detailZoneBean?.isAI ?: false)
            intent.putExtra(IntentKeys.belvaNia,detailZoneBean?.isPublic ?: false)
            intent.putExtra(IntentKeys.translationAnim, needTranslanteAnim)
            if (queryByTime != null) {
                intent.putExtra(IntentKeys.spaceQueryTime, queryByTime)
            }
            context.startActivity(intent)
        }
    }

    /**
     * 从 scheme 进入空间页：userId、tagId、sourceType、fromScheme 是来源信息，空间页不读取
     */
    fun toDorsaRenPage(
        activity: Activity,
        pageSource: Int,
        szoneId: Long,
        sourceType: Int,
        szoneDetailBean: SzoneDetailBean? = null,
        fromScheme: Boolean,
        userId: Long = 0L,
        tagId: Long = 0L,
    ) {
        // Forwards with the defaults: openReason 0, postId 0, commentId 0 and needNewPage false. A
        // scheme that names the user's own space therefore lands on MainActivity.
        toDorsaRenPage(
            context = activity,
            spaceId = szoneId,
            detailZoneBean = szoneDetailBean,
            from = pageSource
        )
    }

    /**
     * position and dialogType use literal keys that toMemberCenterPage shares. The tracking source
     * is sent only here.
     */
    fun toMemberPage(context: Context, from: Int, position: Int = 0, dialogType: Int = 0) {

        context.startActivity(Intent(context, VipMemberActivity::class.java).apply {
            putExtra(IntentKeys.trackingSource, from)
            putExtra("KEY_POSITION", position)
            putExtra("KEY_DIALOG_TYPE", dialogType)

        })
    }

    fun toMemberCenterPage(context: Context, position: Int = 0, dialogType: Int = 0) {
        context.startActivity(Intent(context, VipMemberCenterActivity::class.java).apply {
            putExtra("KEY_POSITION", position)
            putExtra("KEY_DIALOG_TYPE", dialogType)
        })
    }

    fun toTagDetail(
        context: Context,
        tag: String,
        spaceId: Long,
        mainColor: Int,
        isSpaceOwner: Boolean,
        detailSetting: SzoneDetailBean.SpaceSettingBean?
    ) {
        // putExtra returns the same Intent, so the apply block adds the remaining extras to the
        // intent that is started. isSpaceOwner is sent under the canLike key.
        val intent = Intent(context, TagTopicActivity::class.java)
        intent.putExtra("key_current_tag", tag).apply {
            putExtra("key_space_id", spaceId)
            putExtra(IntentKeys.mainColor, mainColor)
            putExtra(IntentKeys.canLike, isSpaceOwner)
            putExtra("key_detail_setting", detailSetting)
        }
        context.startActivity(intent)
    }

    /**
     * Passes a scene-transition bundle built from the calling Activity, which is why the context
     * must be an Activity.
     */
    fun toEditPostActivity(context: Activity) {
        context.startActivity(
            Intent(context, PublishPostActivity::class.java),
            ActivityOptions.makeSceneTransitionAnimation(context).toBundle()
        )
    }

    /**
     * For another user, fetches that user's space and routes by the result. For the current user,
     * delegates to toHome, which also requires the login flag.
     */
    fun toUserActivity(context: Context, userId: Long) {
        if (userId != AccountManager.currentUserInfo.userId) {
            // The coroutine runs on the main dispatcher so the toasts and startActivity happen on
            // the UI thread.
            CoroutineScope(Dispatchers.Main).launch {
                // Any exception from the request or the conversion becomes null, and the launch
                // then ends with no toast and no navigation.
                val netData = runCatching {
                    RequestManager.getInstance().apiService.getUserSzoneDetail(userId).dataConvert()
                }.getOrNull()
                netData ?: return@launch
                if (netData.isSuccess && netData.result != null) {
                    val detailZoneBean = netData.result ?: return@launch
                    val spaceId = detailZoneBean.id
                    // A space id of null or 0 means the user has no space. Example: a successful
                    // response whose id is 0 shows the no-space toast instead of navigating.
                    if (spaceId != null && spaceId != 0L) {
                        // The cast to Activity sits inside runCatching. With a non-Activity
                        // context the failure is swallowed and nothing opens.
                        runCatching {
                            toDorsaRenPage(
                                context as Activity,
                                spaceId,
                                detailZoneBean = detailZoneBean,
                                from = TrackingSource.FROM_HOME
                            )
                        }
                    } else {
                        // Toasts are shown only for Activity contexts, so failures raised from
                        // other contexts pass without feedback.
                        if (context is Activity) {
                            context.showToast(
                                R.string.this_person_have_no_space
                            )
                        }
                    }
                } else {
                    // Reached when the response is not a success or has a null result. The
                    // response's exception is shown as an error toast.
                    if (context is Activity) {
                        context.showErrorToast(netData.exception)
                    }
                }
            }
        } else {
            toHome(context)
        }
    }

    fun toMoreRecommendUser(context: Context) {
        context.startActivity(Intent(context, SearchRecommendUserActivity::class.java))
    }

    fun toFansActivity(context: Activity, userId: Long) {
        val intent = Intent(context, FansActivity::class.java)
        intent.putExtra(IntentKeys.userId, userId)
        context.startActivity(intent)
    }

    fun toFollowsActivity(context: Activity, userId: Long) {
        val intent = Intent(context, FollowsActivity::class.java)
        intent.putExtra(IntentKeys.userId, userId)
        context.startActivity(intent)
    }

    fun toCashActivity(context: Context) {
        context.startActivity(Intent(context, CashActivity::class.java))
    }

    /**
     * Public entry point that forwards to the private launcher of UserSettingActivity.
     */
    fun toSettingsActivity(context: Activity) {
        toUserCenterActivity(context)
    }

    private fun toUserCenterActivity(mac: Context) {
        mac.startActivity(Intent(mac, UserSettingActivity::class.java))
    }

    fun toPrivacyDetail(context: Context) {
        context.startActivity(Intent(context, UserPrivacySettingActivity::class.java))
    }

    fun toPreferenceSetting(context: Context) {
        context.startActivity(Intent(context, PreferenceSettingActivity::class.java))
    }

    fun toManQuestion(context: Context) {
        context.startActivity(Intent(context, ManQuestionActivity::class.java))
    }

    fun toNatureShareActivity(context: Context) {
        context.startActivity(Intent(context, NatureShareActivity::class.java))
    }

    /**
     * type picks which privacy list the detail screen shows and is sent under IntentKeys.type.
     */
    fun toPrivacyPersonList(context: Context, type: Int) {
        val intent = Intent(context, PrivacyTypeDetailActivity::class.java)
        intent.putExtra(IntentKeys.type, type)
        context.startActivity(intent)
    }

    fun toCreateSpace(context: Activity) {
        context.startActivity(Intent(context, FirstCreatePzoneActivity::class.java))
    }

    /**
     * isCreateBelvaNia defaults to false and is always sent, so the guide screen can read it
     * without checking whether the key is present.
     */
    fun toGuideSpace(context: Activity, isCreateBelvaNia: Boolean = false) {
        context.startActivity(
            Intent(context, GuideCreateSpaceActivity::class.java).apply {
                putExtra(IntentKeys.createBelvaNiaKey, isCreateBelvaNia)
            }
        )
    }

    /**
     * Opens the space editor for a result with request code 0. The mainColor argument travels
     * under IntentKeys.ext, spaceType under IntentKeys.type, and the like style under a literal
     * key.
     */
    fun toEditSzoneActivity(
        context: Activity,
        bgPic: String?,
        description: String?,
        mainColor: Int?,
        szoneId: Long?,
        szoneTopic: String?,
        szoneFont: String?,
        jalmeRio: Int?,
        postBgUrl: String?,
        frame: AvatarFrameBean?,
        likeImageBean: SzoneDetailBean.JalmeRioSettingBean? = null,
        spaceType: Int = 0
    ) {
        val intent = Intent(context, EditSzoneActivity::class.java)
        intent.putExtra(IntentKeys.bgPic, bgPic)
        intent.putExtra(IntentKeys.description, description)
        intent.putExtra(IntentKeys.ext, mainColor)
        intent.putExtra(IntentKeys.id, szoneId)
        intent.putExtra(IntentKeys.topic, szoneTopic)
        intent.putExtra("key_current_avatar_frame", frame)
        intent.putExtra(IntentKeys.type, spaceType)
        intent.putExtra("key_current_like_style", jalmeRio)
        // The like setting is added only when non-null. The other nullable values are put even
        // when null.
        if (likeImageBean != null) {
            intent.putExtra("key_current_like_setting", likeImageBean)
        }
        intent.putExtra("key_current_post_bg", postBgUrl)
        intent.putExtra(IntentKeys.szoneFont, szoneFont)
        // toMatureEditSzoneActivity uses the same request code 0, so a caller that starts both
        // cannot tell their results apart by code alone.
        context.startActivityForResult(intent, 0)
    }

    /**
     * Differs from toEditSzoneActivity in its key mapping. spaceType goes under
     * IntentKeys.spaceType, and the separate type argument, defaulting to 0, goes under
     * IntentKeys.type.
     */
    fun toMatureEditSzoneActivity(
        context: Activity,
        bgPic: String?,
        description: String?,
        mainColor: Int?,
        szoneId: Long?,
        spaceType: Int,
        szoneTopic: String?,
        szoneFont: String?,
        jalmeRio: Int?,
        postBgUrl: String?,
        frame: AvatarFrameBean?,
        likeImageBean: SzoneDetailBean.JalmeRioSettingBean? = null,
        type: Int = 0
    ) {
        val intent = Intent(context, MatureEditSpaceActivity::class.java)
        intent.putExtra(IntentKeys.bgPic, bgPic)
        intent.putExtra(IntentKeys.description, description)
        intent.putExtra(IntentKeys.ext, mainColor)
        intent.putExtra(IntentKeys.spaceType, spaceType)
        intent.putExtra(IntentKeys.id, szoneId)
        intent.putExtra(IntentKeys.topic, szoneTopic)
        intent.putExtra("key_current_avatar_frame", frame)
        intent.putExtra(IntentKeys.type, type)
        intent.putExtra("key_current_like_style", jalmeRio)
        if (likeImageBean != null) {
            intent.putExtra("key_current_like_setting", likeImageBean)
        }
        intent.putExtra("key_current_post_bg", postBgUrl)
        intent.putExtra(IntentKeys.szoneFont, szoneFont)
        context.startActivityForResult(intent, 0)
    }

    /**
     * Opens the in-app web page. title defaults to empty and mainColor to 0, and both are sent
     * whatever hideTitle is.
     */
    fun toDataWebView(
        context: Context,
        url: String,
        title: String = "",
        hideTitle: Boolean = false,
        mainColor: Int = 0
    ) {
        val intent = Intent(context, DataWebViewActivity::class.java)
        intent.putExtra("key_web_url", url).apply {
            putExtra("key_title", title)
            putExtra(IntentKeys.mainColor, mainColor)
            putExtra("key_hide_title", hideTitle)
        }

        context.startActivity(intent)
    }

    fun toPostSearchActivity(
        context: Context,
        spaceId: Long,
        mainColor: Int,
        detailSetting: SzoneDetailBean.SpaceSettingBean?
    ) {
        // Logs at error level on every call, so it appears in error-filtered logcat output.
        Log.e("keke", "toPostSearchActivity: 跳转到对应的逻辑去")
        val intent = Intent(context, PostSearchActivity::class.java)
        // The space id here uses the literal key "space_id", not the "key_space_id" key used by
        // toTagDetail.
        intent.putExtra(IntentKeys.mainColor, mainColor).apply {
            putExtra("space_id", spaceId)
            putExtra("key_detail_setting", detailSetting)
        }
        context.startActivity(intent)
    }

    fun toPictureWatcher(context: Activity, picUrl: String) {
        val intent = Intent(context, PictureWatcher::class.java)
        intent.putExtra(IntentKeys.picUrl, picUrl)
        context.startActivity(intent)
    }

    /**
     * The context is cast to Activity for the shared-element transition. The given view is paired
     * with the name thumb_video, which the opened screen's shared element must use for the
     * animation to connect.
     */
    fun toVideoWatcher(
        context: Context,
        picUrl: String,
        picThumb: String,
        view: View,
        picWidth: Int,
        picHeight: Int,
    ) {
        val intent = Intent(context, VideoWatcherActivity::class.java)
        intent.putExtra(IntentKeys.picUrl, picUrl)
        intent.putExtra(IntentKeys.picThumb, picThumb)
        intent.putExtra(IntentKeys.picWidth, picWidth)
        intent.putExtra(IntentKeys.picHeight, picHeight)
        context.startActivity(
            intent,
            ActivityOptionsCompat.makeSceneTransitionAnimation(context as Activity, view, "thumb_video").toBundle()
        )
    }

    /**
     * Same as toVideoWatcher, plus the space id and post id the statistics-aware video screen
     * receives.
     */
    fun toVideoWatcherStatistics(
        context: Context,
        picUrl: String,
        picThumb: String,
        view: View,
        picWidth: Int,
        picHeight: Int,
        spaceId: Long,
        postId: Long,
    ) {
        val intent = Intent(context, VideoWatcherActivity::class.java)
        intent.putExtra(IntentKeys.picUrl, picUrl)
        intent.putExtra(IntentKeys.picThumb, picThumb)
        intent.putExtra(IntentKeys.picWidth, picWidth)
        intent.putExtra(IntentKeys.picHeight, picHeight)
        intent.putExtra("space_id", spaceId)
        intent.putExtra(IntentKeys.roomPostId, postId)
        context.startActivity(
            intent,
            ActivityOptionsCompat.makeSceneTransitionAnimation(context as Activity, view, "thumb_video").toBundle()
        )
    }

    /**
     * The media list is sent as a parcelable array list, and pos is the index to show first.
     */
    fun toPicturesWatcher(
        context: Activity,
        view: View,
        arr: ArrayList<SendPostMessageBody.MediaBean>,
        pos: Int,
        showDownload: Boolean
    ) {
        val intent = Intent(context, MultiPictureWatcherActivity::class.java)
        intent.putParcelableArrayListExtra(IntentKeys.picMultiArr, arr)
        intent.putExtra(IntentKeys.picPos, pos)
        intent.putExtra("key_can_download", showDownload)
        context.startActivity(intent)
    }

    /**
     * arr may be null, and useViewModelData is sent alongside it so the receiving screen can take
     * its media from elsewhere. The two page-info strings are optional and pass null when absent.
     */
    fun toPictureStatic(
        context: Context,
        useViewModelData: Boolean,
        arr: ArrayList<CardMediaBean>?,
        pos: Int,
        canDownload: Boolean,
        opPageInfo: String? = null,
        enterPageInfo: String? = null
    ) {
        val intent = Intent(context, PicStaticsActivity::class.java)
        intent.putParcelableArrayListExtra(IntentKeys.picMultiArr, arr)
        intent.putExtra(IntentKeys.useViewModelData, useViewModelData)
        intent.putExtra(IntentKeys.picPos, pos)
        intent.putExtra("key_can_download", canDownload)
        intent.putExtra(IntentKeys.pageInfo, opPageInfo)
        intent.putExtra(IntentKeys.firstPageInfo, enterPageInfo)
        context.startActivity(intent)
    }

    /**
     * Does nothing unless developer mode is on. Otherwise it opens the developer page as a
     * fragment inside CommonActivity, started from the current top activity.
     */
    fun toDev() {
        if (!DevConfig.isDevMode) return
        val intent = Intent(ActivityStackManager.topActivity, CommonActivity::class.java)
        intent.putExtra("key_title", "开发者模式")
        intent.putExtra(IntentKeys.fragmentClass, DevPageFragment::class.java.name)
        intent.putExtra(IntentKeys.showTitle, true)
        intent.putExtra("key_title_bg", Color.parseColor("#F6F7F9"))
        intent.putExtra("key_page_bg", Color.parseColor("#F6F7F9"))
        ActivityStackManager.topActivity?.startActivity(intent)
    }

    /**
     * A null context returns early. The context supplies the title string and the Intent's
     * package, but the launch goes through ActivityStackManager's top activity, so nothing opens
     * when there is none.
     */
    fun toAccountManage(context: Context?) {
        if (context == null) return
        val intent = Intent(context, CommonActivity::class.java)
        intent.putExtra("key_title", context.getString(R.string.account_manage))
        intent.putExtra(IntentKeys.fragmentClass, AccountManagementFragment::class.java.name)
        intent.putExtra(IntentKeys.showTitle, true)
        ActivityStackManager.topActivity?.startActivity(intent)
    }

    /**
     * Same CommonActivity pattern as toAccountManage, with the space id added under "key_space_id"
     * for the hosted manage fragment.
     */
    fun toBelvaNiaManage(context: Context?, spaceId: Long) {
        if (context == null) return
        val intent = Intent(context, CommonActivity::class.java)
        intent.putExtra("key_title", context.getString(R.string.public_space_manage))
        intent.putExtra(IntentKeys.fragmentClass, BelvaNiaManageFragment::class.java.name)
        intent.putExtra("key_space_id",spaceId)
        intent.putExtra(IntentKeys.showTitle, true)
        ActivityStackManager.topActivity?.startActivity(intent)
    }

    /**
     * Opens the blocked-user list for the space in CommonActivity. A null context or a missing top
     * activity opens nothing.
     */
    fun toPublicBlockUsers(context: Context?, spaceId: Long) {
        if (context == null) return
        val intent = Intent(context, CommonActivity::class.java)
        intent.putExtra("key_title", context.getString(R.string.block_user_comment_my_space))
        intent.putExtra("key_space_id",spaceId)
        intent.putExtra(IntentKeys.fragmentClass, BlockedUserListFragment::class.java.name)
        intent.putExtra(IntentKeys.showTitle, true)
        ActivityStackManager.topActivity?.startActivity(intent)
    }

    /**
     * Opens the block-letter setting fragment in CommonActivity for the given space, following the
     * same null and top-activity rules as the helpers above.
     */
    fun toBelvaNiaBlockSetting(context: Context?, spaceId: Long) {
        if (context == null) return
        val intent = Intent(context, CommonActivity::class.java)
        intent.putExtra("key_title", context.getString(R.string.public_space_block))
        intent.putExtra("key_space_id",spaceId)
        intent.putExtra(IntentKeys.fragmentClass, BelvaNiaBlockLetterFragment::class.java.name)
        intent.putExtra(IntentKeys.showTitle, true)
        ActivityStackManager.topActivity?.startActivity(intent)
    }

    /**
     * Unlike the neighbouring CommonActivity helpers, this one starts from the given context
     * directly and also sets the title and page background colours.
     */
    fun toNotificationSetting(context: Context) {
        val intent = Intent(context, CommonActivity::class.java)
        intent.putExtra("key_title", context.getString(R.string.notification_setting))
        intent.putExtra(IntentKeys.fragmentClass, NotificationSettingFragment::class.java.name)
        intent.putExtra(IntentKeys.showTitle, true)
        intent.putExtra("key_title_bg", Color.parseColor("#F6F7F9"))
        intent.putExtra("key_page_bg", Color.parseColor("#F6F7F9"))
        context.startActivity(intent)
    }

    fun toNotificationActivity(context: Activity) {
        context.startActivity(Intent(context, NotificationActivity::class.java))
    }

    /**
     * Launches NotificationDetailActivity with CommonActivity-style extras, including the fragment
     * class name. A null title is sent as an empty string, and the title background is resolved
     * from resources through the context.
     */
    fun toNotificationDetailListFragment(context: Context,groupId:Long,isRealTime:Boolean, title:String?,emptyStr:String,canClear: Boolean){
        val intent = Intent(context, NotificationDetailActivity::class.java)
        intent.putExtra(IntentKeys.showTitle , true).apply {
            putExtra("key_title",title ?: "")
            putExtra("KEY_GROUP_ID",groupId)
            putExtra("KEY_TITLE_COLOR",Color.WHITE)
            putExtra("KEY_REAL_TIME",isRealTime)
            putExtra(IntentKeys.emptyStr,emptyStr)
            putExtra(IntentKeys.canClear,canClear)
            putExtra("key_page_bg",Color.parseColor("#F6F7F9"))
            putExtra("key_title_bg",context.resources.getColor(R.color.home_bg_dark_141621))
            putExtra(IntentKeys.fragmentClass, NotificationDetailListFragment::class.java.name)
        }
        context.startActivity(intent)
    }

    fun toSplashActivity(context: Activity) {
        context.startActivity(Intent(context, SplashActivity::class.java))
    }

    fun toSearchActivity(context: Context) {
        context.startActivity(Intent(context, SearchActivity::class.java))
    }

    fun toCommonPictureWatcher(context: Activity, imageUrl: String) {
        val intent = Intent(context, PureBgWatcherActivity::class.java)
        intent.putExtra(IntentKeys.picUrl, imageUrl)
        context.startActivity(intent)
    }

    /**
     * Navigates by ARouter path using the given context. aiPoint travels as an Int extra.
     */
    fun toInviteCodeNew(context: Context,aiPoint:Int) {
        ARouter.getInstance()
            .build("/app/invite/new")
            .withInt(IntentKeys.aiPoint,aiPoint)
            .navigation(context)
    }

    fun toVerifyStateActivity(context: Context) {
        context.startActivity(Intent(context, VerifyStateActivity::class.java))
    }

    fun toChallengeMoreActivity(context: Context){
        context.startActivity(Intent(context, DayChallengeMoreActivity::class.java))
    }

    /**
     * anchorTab defaults to -1. It is always sent, so the discover screen gets -1 when the caller
     * picks no tab.
     */
    fun toSZoneListActivity(context: Context,trackingSource: String,anchorTab:Int = -1) {
        context.startActivity(Intent(context, DiscoverActivity::class.java).apply {
            putExtra(IntentKeys.trackingSource,trackingSource)
            putExtra(IntentKeys.anchorTab,anchorTab)
        })
    }

    /**
     * ARouter navigation with no context or extras.
     */
    fun toSplashGuide() {
        ARouter.getInstance().build("/app/splash/guide").navigation()
    }

    fun toStatistics(context: Context) {
        context.startActivity(Intent(context, StatisticsActivity::class.java))
    }

    /**
     * time is sent under the spaceQueryTime key, the same key toHome uses for its query time.
     */
    fun toStatisticsList(context: Context, type: Int, time: Long) {
        context.startActivity(Intent(context, StatisticsListActivity::class.java).apply {
            putExtra(IntentKeys.type, type)
            putExtra(IntentKeys.spaceQueryTime, time)
        })
    }

    fun toTiming(context: Context) {
        context.startActivity(Intent(context,TimingActivity::class.java))
    }

    /**
     * The default title is looked up from resources on each call that omits it.
     */
    fun toSzoneSubscribersActivity(context: Context, szoneId: Long,title :String = StringManifest.toXmlString(R.string.my_szone_fans)) {
        context.startActivity(Intent(context, SubscribeUsersActivity::class.java).apply {
            putExtra(IntentKeys.roomIdAlt, szoneId)
            putExtra("key_title", title)
        })
    }

    /**
     * The list is sent as a JSON string. A null list adds no extra, while an empty list is still
     * sent as an empty JSON array.
     */
    fun toSpaceChoose(context: Context,szoneListArr:List<SzoneDetailBean>?){
        val intent = Intent(context,SpaceChooseActivity::class.java)
        if (szoneListArr != null){
            intent.putExtra(IntentKeys.dataDetail, Gson().toJson(szoneListArr))
        }
        context.startActivity(intent)
    }

    /**
     * Opens a fixed web page in the web view with its title bar hidden. The title comes from a
     * string resource, and mainColor keeps its default of 0.
     */
    fun toBelvaNiaNotice(context: Context) {
       val url = "https://m.webapp.example/pages/belvaNia/apply.html?isFullScreen=true"
        toDataWebView(context,url,StringManifest.toXmlString(R.string.common_web_create),true)
    }

    fun toAccountSafeActivity(context: Context){
        context.startActivity(Intent(context,AccountSafeActivity::class.java))
    }

    /**
     * A null or empty scheme returns without effect. Otherwise it is parsed into a Uri and passed,
     * with the source, to SchemeRouter.
     */
    fun openScheme(activity: Activity,scheme: String?,source: String){
        if (scheme.isNullOrEmpty()) return
        val uri = Uri.parse(scheme)
        SchemeRouter.handleScheme(activity,uri,source)
    }

    fun toUserSettingMoreActivity(context: Context){
        context.startActivity(Intent(context,UserSettingsMoreActivity::class.java))
    }

    fun openAvatarEditActivity(context: Context){
        context.startActivity(Intent(context,AvatarEditActivity::class.java))
    }

    /**
     * The Uri is sent as a string and only when non-null. codePageType is always sent and defaults
     * to 0.
     */
    fun toAppLock(context: Context,codePageType:Int = 0,data: Uri? = null) {
        context.startActivity(Intent(context,AppLockActivity::class.java).apply {
            putExtra("code_page_type",codePageType)
            if (data != null)
                putExtra("key_data_uri",data.toString())

        })
    }

    /**
     * Opens the tag management fragment for the space in CommonActivity. It has the same
     * null-context early return and top-activity launch as toBelvaNiaManage.
     */
    fun toBelvaNiaTagManage(context: Context?,spaceId: Long) {
        if (context == null) return
        val intent = Intent(context, CommonActivity::class.java)
        intent.putExtra("key_title", context.getString(R.string.public_space_tag_manage))
        intent.putExtra("key_space_id",spaceId)
        intent.putExtra(IntentKeys.fragmentClass, TagDelFragment::class.java.name)
        intent.putExtra(IntentKeys.showTitle, true)
        ActivityStackManager.topActivity?.startActivity(intent)
    }

    /**
     * pos uses the literal "KEY_POSITION" key shared with the member pages. The space id uses
     * "key_space_id".
     */
    fun toDressShop(context: Context, spaceId: Long, spaceType: Int = 0, pos: Int = 0) {
        val intent = Intent(context, DressShopActivity::class.java)
        intent.putExtra("key_space_id", spaceId)
        intent.putExtra("KEY_POSITION", pos)
        intent.putExtra(IntentKeys.spaceType, spaceType)
        context.startActivity(intent)
    }

    /**
     * The target and space ids use literal keys. spaceId defaults to 0 when the report is not tied
     * to a space.
     */
    fun toReportActivity(context: Context, type: Int, targetId: Long, spaceId: Long = 0) {
        val intent = Intent(context, ReportActivity::class.java)
        intent.putExtra("target_id", targetId)
        intent.putExtra("space_id", spaceId)
        intent.putExtra(IntentKeys.type, type)
        context.startActivity(intent)
    }

    /**
     * Equivalent to calling the overload below with type 0.
     */
    fun toMatureInvite(context: Context) {
        context.startActivity(Intent(context,MatureInviteActivity::class.java).apply {
            putExtra(IntentKeys.type,0)
        })
    }

    fun toMatureInvite(context: Context,type:Int) {
        context.startActivity(Intent(context,MatureInviteActivity::class.java).apply {
            putExtra(IntentKeys.type,type)
        })
    }
    /**
     * Opens GarraTixActivity for the given user, sending the id under IntentKeys.userId.
     */
    fun toGarraTixActivity(context: Context,userId: Long) {
        context.startActivity(
            Intent(context,GarraTixActivity::class.java).apply {
                putExtra(IntentKeys.userId,userId)
            })
    }
}
