/*
 * Drives the profile and settings screen: a header with avatar, counters and a VIP card, above a
 * column of rows that open other screens. onViewReady runs initViewModels before observeViewModels
 * and registerLiveEvents, since both reach the view models through nullable fields. Profile
 * results from UserProfileViewModel are stored in AccountManager and rendered by bindUserInfo,
 * which ends with bindVipInfo and bindInvitationCode. Many LiveEventBus keys just call
 * reloadUserInfo to repeat that path. Unread counts flow from NotificationViewModel into
 * RedDotManager and back into the message badge, while the top-level helpers build the invite-code
 * click and the logout confirmation.
 */
package app.lock.screen

import com.pelroza.space.R
import com.valtemex.melody.utils.db.AccountBean
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.log.StringManifest
import android.view.View
import app.ui.dialog2.ConfirmDialog
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.imageview.ShapeableImageView
import com.valtemex.melody.MainApplication
import com.valtemex.melody.R as MelodyR
import com.valtemex.melody.account.AccountChangeListener
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.account.UserInfo
import com.valtemex.melody.api.restapi.requestbody.UpdateUserProfileBody
import com.valtemex.melody.ui.home.MainActivity
import com.valtemex.melody.ui.home.spaces.SpaceChooseActivity
import com.valtemex.melody.ui.login.LoginActivity
import com.valtemex.melody.ui.user.RedDotManager
import com.valtemex.melody.ui.user.edit.EditActivity
import com.valtemex.melody.ui.user.edit.EditTextActivity
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.NumberUtils
import com.valtemex.melody.utils.TimeUtils
import com.valtemex.melody.utils.app_store.AppStoreManager
import com.valtemex.melody.utils.extension.append
import com.valtemex.melody.utils.extension.appendTypeface
import com.valtemex.melody.utils.extension.beginAppend
import com.valtemex.melody.utils.extension.get
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.utils.extension.loadImageWithoutPlaceHolder
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.log.toXmlString
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.utils.update.UpdateHelper
import com.valtemex.melody.weiget.MainActivityScrollViewPager
import com.valtemex.melody.weiget.ui.user.UserCoinView
import app.api.DevConfig
import app.api.IntentKeys
import app.discovery.PageVisibleAware
import app.home.viewmodel.HomeViewModel
import app.home.viewmodel.NotificationViewModel
import app.profile.viewmodel.EditViewModel
import app.profile.viewmodel.UserProfileViewModel
import app.share.card.ShareCardDialog
import app.ui.base.BaseActivity2
import app.ui.base.BaseFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Decides from the code captured at bind time. A non-empty code only shows the already-bound
 * toast; null or empty opens InviteCodeDialog in the fragment's child manager. bindInvitationCode
 * builds a new instance on every bind, so the captured code follows the latest profile.
 */
class InviteCodeClickAction(
    private val inviteCode: String?,
    private val fragment: UserSettingFragment
) : (View) -> Unit {

    override fun invoke(view: View) {
        when {
            !inviteCode.isNullOrEmpty() -> fragment.showToast(StringManifest.toXmlString(R.string.you_have_bind_invite_code))
            else -> InviteCodeDialog().showNow(fragment.childFragmentManager, "")
        }
    }
}

/**
 * Bridges ConfirmDialog's Boolean result to onLogout; false does nothing.
 */
class LogoutConfirmCallback(private val fragment: UserSettingFragment) : (Boolean) -> Unit {

    override fun invoke(confirmed: Boolean) {
        if (confirmed) fragment.onLogout()
    }
}

/**
 * With more than one stored account the dialog adds a multi-account note; with one or none it
 * shows only the title. The dialog goes to the fragment's child manager, and its answer is routed
 * through LogoutConfirmCallback.
 */
fun showLogoutConfirm(accountList: List<AccountBean>, fragment: UserSettingFragment) {
    ConfirmDialog().also {
        it.title = StringManifest.toXmlString(R.string.logout_desc)
        if (accountList.size > 1) {
            it.topicVisible = true
            it.topicName = StringManifest.toXmlString(R.string.multi_account_logout)
        }
        it.onResult = LogoutConfirmCallback(fragment)
        it.showNow(fragment.childFragmentManager, "")
    }
}

/**
 * Refreshes come from three places (onResume, setPageVisible and bus events), and each ends in the
 * same profile request and rebind.
 */
class UserSettingFragment : BaseFragment(), PageVisibleAware {

    /**
     * The view-model fields stay null until initViewModels. Every use goes through ?., so calls
     * made before then are skipped silently.
     */
    private var userViewModel: UserProfileViewModel? = null
    private var notificationViewModel: NotificationViewModel? = null
    private var profileViewModel: EditViewModel? = null
    private var spaceViewModel: HomeViewModel? = null
    /**
     * Filled from AccountManager or its first change callback in onViewReady, and overwritten on
     * each bindUserInfo.
     */
    private var userId = 0L
    /**
     * Last profile bound by bindUserInfo. onActivityResult patches it in place, and click handlers
     * read it when they fire, not when they were set.
     */
    private var userInfo: UserInfo? = null
    /**
     * Epoch millis of the last successful group fetch. It starts at 0, so the first visibility
     * check always refetches.
     */
    var lastRefreshTime = 0L

    override fun getLayoutId(): Int {
        return R.layout.fragment_user_setting
    }

    override fun getPageName(): String {
        return "UserSettingFragment"
    }


    override fun onViewReady(savedInstanceState: Bundle?) {

        // Without account info yet, a one-shot listener takes the id from the first change and
        // unregisters itself. A null user leaves 0.
        if (AccountManager.hasInfo()) {
            userId = AccountManager.currentUserInfo.userId.toLong()
        } else {
            AccountManager.addListener(object : AccountChangeListener {
                override fun onAccountChange(userInfo: UserInfo?) {
                    userId = userInfo?.userId?.toLong() ?: 0L
                    AccountManager.removeListener(this)
                }
            })
        }

        // Lookups run inside each row, so only that row's own view_line divider is hidden.
        requireView().findViewById<View>(MelodyR.id.v_anonymous_code).run {
            findViewById<View>(MelodyR.id.view_line).visibility = View.GONE
        }
        requireView().findViewById<View>(MelodyR.id.v_check_more).run {
            findViewById<View>(MelodyR.id.view_line).visibility = View.GONE
        }

        // Order matters. View models come first, then the observers and bus subscriptions that
        // read them, then the views. Last come the first profile and group requests, whose results
        // those observers handle.
        initViewModels()
        observeViewModels()
        registerLiveEvents()
        initViews()
        getUserData()
        TrendLog.d("red_dot", "call getGroups")
        notificationViewModel?.getGroups()
        // A second one-shot listener reveals the header on the next account change and binds
        // AccountManager's current user. If the fragment has no view then, it returns before
        // unregistering, so it waits for a later change.
        AccountManager.addListener(object : AccountChangeListener {

            override fun onAccountChange(userInfo: UserInfo?) {
                view?.findViewById<ConstraintLayout>(MelodyR.id.ll_user_info)
                    ?.visibility = View.VISIBLE
                if (view?.findViewById<ConstraintLayout>(MelodyR.id.ll_user_info) == null) {
                    return
                }
                bindUserInfo(AccountManager.currentUserInfo)
                AccountManager.removeListener(this)
                Log.i("TAG", "onInit: AccountManager hasInfo")
            }
        })
    }


    /**
     * Groups are refetched only after REFRESH_INTERVAL_MS: a success at minute 0 is skipped at
     * minute 4 and refetched at minute 6. Profile and coins refresh on every show, and a profile
     * never bound triggers a reload.
     */
    override fun setPageVisible(visible: Boolean) {
        if (visible) {
            if (System.currentTimeMillis() - lastRefreshTime > REFRESH_INTERVAL_MS) {
                notificationViewModel?.getGroups()
            }
            userViewModel?.requestUserProfile()
            view?.findViewById<UserCoinView>(MelodyR.id.ucv)
                ?.updateCoin()
            if (userInfo == null) {
                reloadUserInfo()
            }
        }
    }

    /**
     * Results from EditTextActivity and the avatar editor are matched by the request code given to
     * startActivityForResult. A null Intent changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) {
            return
        }

        val result = data.getStringExtra("text")

        // Name and ID edits patch the cached profile, then reload from the server. A description
        // edit only patches the cache.
        if (requestCode == EditActivity.requestName) {
            userInfo?.let {
                it.nickname = result
            }
            reloadUserInfo()
        } else if (requestCode == EditActivity.requestId) {
            userInfo?.let {
                it.slothId = result
            }
            reloadUserInfo()
        } else if (requestCode == EditActivity.requestDesc) {
            userInfo?.let {
                it.resume = result
            }
        } else if (requestCode == EditActivity.requestAvatarEdit) {
            // Both extras are required. The URL goes into the cache for display and the file name
            // goes to the server. The header repaints from the cache once updateResult reports
            // success.
            val fileUrl = data.getStringExtra("fileUrl")
            val fileName = data.getStringExtra("fileName")
            if (fileUrl != null && fileName != null) {
                userInfo?.let {
                    it.avatar = fileUrl
                }
                updateUserProfile(UpdateUserProfileBody(avatar = fileName))
            }
        }
    }

    /**
     * The same code is sent as both the code and requestCode extras and used as the request code,
     * which is how onActivityResult tells the edits apart. bindUserInfo passes maxLength 12 for
     * names and 20 for IDs.
     */
    fun openEditText(
        title: String,
        text: String,
        desc: String,
        code: Int,
        maxLength: Int
    ) {
        val intent = Intent(context, EditTextActivity::class.java)
        intent.putExtra("title", title)
        intent.putExtra("text", text)
        intent.putExtra("desc", desc)
        intent.putExtra("code", code)
        intent.putExtra("requestCode", code)
        intent.putExtra("maxLength", maxLength)

        startActivityForResult(intent, code)
    }

    /**
     * The cast requires the host activity to be a BaseActivity2.
     */
    fun openEditProfile() {
        startActivity(Intent().setClass(requireActivity() as BaseActivity2, EditActivity::class.java))
    }

    /**
     * Repeats the profile and coin refresh on each resume, alongside setPageVisible.
     */
    override fun onResume() {
        super.onResume()
        userViewModel?.requestUserProfile()
        view?.findViewById<UserCoinView>(MelodyR.id.ucv)?.updateCoin()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    private fun getUserData() {
        userViewModel?.requestUserProfile()
    }


    /**
     * Draws the message badge from a count. 0 or below hides it and resets its text to 0; 1 to 99
     * show the number, e.g. 42; 100 or more shows 99+. Lookups use ?., so a missing view turns
     * each step into a no-op.
     */
    private fun updateMessageBadge(unReadNumber: Int) {
        if (unReadNumber <= 0) {
            TrendLog.d("red_dot", "dismiss tv_num")
            view?.findViewById<View>(MelodyR.id.v_message_center)?.findViewById<TextView>(MelodyR.id.tv_num)
                ?.visibility = View.GONE
            view?.findViewById<View>(MelodyR.id.v_message_center)?.findViewById<TextView>(MelodyR.id.tv_num)?.text =
                "0"
        } else {
            TrendLog.d("red_dot", "show tv_num ->${unReadNumber}")
            runCatching {
                TrendLog.d(
                    "red_dot",
                    "is ${view?.findViewById<View>(MelodyR.id.v_message_center)?.findViewById<TextView>(MelodyR.id.tv_num) == null}"
                )
            }
            view?.findViewById<View>(MelodyR.id.v_message_center)?.findViewById<TextView>(MelodyR.id.tv_num)
                ?.visibility = View.VISIBLE
            if (unReadNumber <= 99) {
                view?.findViewById<View>(MelodyR.id.v_message_center)
                    ?.findViewById<TextView>(MelodyR.id.tv_num)?.text =
                    unReadNumber.toString()
            } else {
                view?.findViewById<View>(MelodyR.id.v_message_center)
                    ?.findViewById<TextView>(MelodyR.id.tv_num)?.text =
                    "99+"
            }
        }
    }


    /**
     * The outcome arrives on profileViewModel.updateResult, observed in observeViewModels.
     */
    private fun updateUserProfile(body: UpdateUserProfileBody) {
        profileViewModel?.requestUpdateUserProfile(body)
    }

    /**
     * Repaints only avatar, nickname and ID from the cached profile. With no cache the header is
     * left as it is.
     */
    @SuppressLint("SetTextI18n")
    private fun refreshUserHeader() {
        userInfo?.let {
            val ivAvatar = requireView().findViewById<ImageView>(MelodyR.id.iv_avatar)
            ivAvatar.loadAvatar(it.avatar)
            requireView().findViewById<TextView>(MelodyR.id.tv_nick_name).text = it.nickname
            requireView().findViewById<TextView>(MelodyR.id.tv_sloth_id).text = "树懒ID：${it.slothId}"
        }
    }


    /**
     * Scoped to the hosting activity, so szoneDetail is shared with other screens there (MainActivity's
     * pages, or the settings page's own in UserSettingActivity).
     */
    private fun initViewModels() {
        // These three are keyed to the fragment itself. Only HomeViewModel comes from the
        // activity, and shareSpace reads szoneDetail from it.
        userViewModel = ViewModelProvider(this)[UserProfileViewModel::class.java]
        notificationViewModel = ViewModelProvider(this)[NotificationViewModel::class.java]
        profileViewModel = ViewModelProvider(this)[EditViewModel::class.java]
        spaceViewModel =
            ViewModelProvider(requireActivity())[HomeViewModel::class.java]
    }

    /**
     * A success carrying data shows the header, stores the user in AccountManager and binds it;
     * runCatching drops a failing store. A failure or null result hides the header and shows the
     * error.
     */
    private fun observeViewModels() {
        userViewModel?.getUserInfoResult()?.observe(viewLifecycleOwner) {
            if (it.isSuccess && it.result != null) {
                it.result?.let { info ->
                    requireView().findViewById<ConstraintLayout>(MelodyR.id.ll_user_info).visibility =
                        View.VISIBLE
                    runCatching {
                        AccountManager.currentUserInfo = info
                    }
                    bindUserInfo(info)
                }
            } else {
                requireView().findViewById<ConstraintLayout>(MelodyR.id.ll_user_info).visibility =
                    View.GONE
                showErrorToast(it.exception)
            }
        }

        // Status 0 shows join_challenge_now. Status 1 compares today's tasks: 2 of 3 shows
        // today_not_finished formatted with 2 and 3 in red_dot_ff4b87, while 3 of 3 shows
        // today_has_finished in text_color_9699a1. Status 2 shows success in the grey color; 3
        // shows failure in the red_dot color. Any other status leaves the label visible in the
        // red_dot color with its earlier text.
        userViewModel?.getTsfStatusResult()?.observe(viewLifecycleOwner) { res ->
            if (res.isSuccess && res.result != null) {
                res.result?.let {
                    val tvJoinNow = requireView().findViewById<TextView>(MelodyR.id.tv_join_now)
                    tvJoinNow.visibility = View.VISIBLE
                    tvJoinNow.setTextColor(resources.getColor(R.color.red_dot_ff4b87))
                    when (it.status) {
                        0 -> {
                            tvJoinNow.text = R.string.join_challenge_now.toXmlString()
                        }
                        1 -> {
                            if (it.todayFinishedTaskNum >= it.todayTotalTaskNum) {
                                tvJoinNow.text = R.string.today_has_finished.toXmlString()
                                tvJoinNow.setTextColor(resources.getColor(R.color.text_color_9699a1))
                            } else {
                                tvJoinNow.text = R.string.today_not_finished.toXmlString(
                                    it.todayFinishedTaskNum, it.todayTotalTaskNum
                                )
                                tvJoinNow.setTextColor(resources.getColor(R.color.red_dot_ff4b87))
                            }
                        }
                        2 -> {
                            tvJoinNow.text = R.string.task_is_success.toXmlString()
                            tvJoinNow.setTextColor(resources.getColor(R.color.text_color_9699a1))
                        }
                        3 -> {
                            tvJoinNow.text = R.string.task_is_failed.toXmlString()
                            tvJoinNow.setTextColor(resources.getColor(R.color.red_dot_ff4b87))
                        }
                    }
                }
            } else {
                showErrorToast(res.exception)
            }
        }

        // A success stamps lastRefreshTime, which gates setPageVisible. Unread counts are summed
        // over all groups, e.g. 3 + 0 + 5 gives 8, and null groups give 0. The badge redraws from
        // RedDotManager when KEY_REFRESH_USER_DATA arrives. A failed fetch changes neither the
        // time nor the count.
        notificationViewModel?.groupLiveData?.observe(viewLifecycleOwner) {
            if (it.isSuccess && it.result != null) {
                lastRefreshTime = System.currentTimeMillis()
                TrendLog.d("red_dot", "get getGroups call back --->")
                val groupType = it.result
                groupType?.let { gt ->
                    var unReadNumber = 0
                    gt.groups?.forEach { ginfo ->
                        unReadNumber += ginfo.unreadNum
                    }

                    TrendLog.d("red_dot", "groups: unread number = $unReadNumber")
                    RedDotManager.instance.setRedDotCountAndNotify(unReadNumber)
                }
            }
        }

        // The header repaints from the cached profile, which holds the locally edited avatar.
        profileViewModel?.updateResult?.observe(viewLifecycleOwner) {
            if (it.isSuccess) {
                Toast.makeText(context, R.string.update_success, Toast.LENGTH_SHORT).show()
                refreshUserHeader()
            } else {
                showErrorToast(it.exception)
            }
        }
    }

    /**
     * Both back buttons behave alike. Inside MainActivity they switch the pager to page 1 instead
     * of finishing; elsewhere they finish the host. The first one is hidden right after, leaving
     * only iv_page_back.
     */
    private fun initViews() {
        requireView().findViewById<ImageView>(MelodyR.id.iv_back).setOnSingleClickListener {
            if (requireContext() is MainActivity) {
                (requireContext() as MainActivity).findViewById<MainActivityScrollViewPager>(MelodyR.id.vp_main).currentItem =
                    1
            } else {
                finishHostActivity()
            }
        }
        requireView().findViewById<ImageView>(MelodyR.id.iv_back).visibility = View.GONE

        requireView().findViewById<ImageView>(MelodyR.id.iv_page_back).setOnSingleClickListener {
            if (requireContext() is MainActivity) {
                (requireContext() as MainActivity).findViewById<MainActivityScrollViewPager>(MelodyR.id.vp_main).currentItem =
                    1
            } else {
                finishHostActivity()
            }
        }

        // v_question_box and v_timing are not set visible here. bindUserInfo decides the question
        // box from global config, and hides v_check_store and v_anonymous_code again by profile
        // flags.
        requireView().findViewById<View>(MelodyR.id.v_message_center).visibility = View.VISIBLE
        requireView().findViewById<View>(MelodyR.id.v_invite_friend).visibility = View.VISIBLE
        requireView().findViewById<View>(MelodyR.id.v_feedback).visibility = View.VISIBLE
        requireView().findViewById<View>(MelodyR.id.v_check_update).visibility = View.VISIBLE
        requireView().findViewById<View>(MelodyR.id.v_preference).visibility = View.VISIBLE
        requireView().findViewById<View>(MelodyR.id.v_secret).visibility = View.VISIBLE
        requireView().findViewById<View>(MelodyR.id.v_check_store).visibility = View.VISIBLE
        requireView().findViewById<View>(MelodyR.id.v_anonymous_code).visibility = View.VISIBLE
        requireView().findViewById<View>(MelodyR.id.v_share_space).visibility = View.VISIBLE

        // Each row has its own iv_title and tv_title, so lookups are scoped to the row view.
        requireView().findViewById<View>(MelodyR.id.v_message_center).run {
            findViewById<ImageView>(MelodyR.id.iv_title).setImageResource(R.mipmap.icon_news)
        }

        requireView().findViewById<View>(MelodyR.id.v_invite_friend).run {
            findViewById<ImageView>(MelodyR.id.iv_title).setImageResource(R.mipmap.ic_invitation)
        }
        requireView().findViewById<View>(MelodyR.id.v_question_box).run {
            findViewById<ImageView>(MelodyR.id.iv_title).setImageResource(R.mipmap.ic_question_box)
        }

        requireView().findViewById<View>(MelodyR.id.v_timing).run {
            findViewById<ImageView>(MelodyR.id.iv_title).setImageResource(R.mipmap.ic_timing_letter)
        }

        requireView().findViewById<View>(MelodyR.id.v_feedback).run {
            findViewById<ImageView>(MelodyR.id.iv_title).setImageResource(R.mipmap.ic_explain)
        }

        requireView().findViewById<View>(MelodyR.id.v_check_update).run {
            findViewById<ImageView>(MelodyR.id.iv_title).setImageResource(R.mipmap.icon_update)
        }

        requireView().findViewById<View>(MelodyR.id.v_preference).run {
            findViewById<ImageView>(MelodyR.id.iv_title).setImageResource(R.mipmap.ic_preference)
        }
        requireView().findViewById<View>(MelodyR.id.v_secret).run {
            findViewById<ImageView>(MelodyR.id.iv_title).setImageResource(R.mipmap.ic_privacy_lock)
        }
        requireView().findViewById<View>(MelodyR.id.v_check_more).run {
            findViewById<ImageView>(MelodyR.id.iv_title).setImageResource(R.mipmap.ic_more_settings_more)
        }
        requireView().findViewById<View>(MelodyR.id.v_check_store).run {
            findViewById<ImageView>(MelodyR.id.iv_title).setImageResource(R.mipmap.ic_encourage)
        }
        requireView().findViewById<View>(MelodyR.id.v_anonymous_code).run {
            findViewById<ImageView>(MelodyR.id.iv_title).setImageResource(R.mipmap.ic_write_invite)
        }
        requireView().findViewById<View>(MelodyR.id.v_share_space).run {
            findViewById<ImageView>(MelodyR.id.iv_title).setImageResource(R.mipmap.ic_setting_share)
        }

        requireView().findViewById<View>(MelodyR.id.v_preference).run {
            findViewById<TextView>(MelodyR.id.tv_title).text = R.string.preference_settings.toXmlString()
        }
        requireView().findViewById<View>(MelodyR.id.v_message_center).run {
            findViewById<TextView>(MelodyR.id.tv_title).text = R.string.message_center.toXmlString()
        }
        requireView().findViewById<View>(MelodyR.id.v_invite_friend).run {
            findViewById<TextView>(MelodyR.id.tv_title).text = R.string.invite_friends.toXmlString()
        }
        requireView().findViewById<View>(MelodyR.id.v_question_box).run {
            findViewById<TextView>(MelodyR.id.tv_title).text = R.string.question_box.toXmlString()
        }
        requireView().findViewById<View>(MelodyR.id.v_timing).run {
            findViewById<TextView>(MelodyR.id.tv_title).text = R.string.timing_letter.toXmlString()

        }
        requireView().findViewById<View>(MelodyR.id.v_feedback).run {
            findViewById<TextView>(MelodyR.id.tv_title).text = R.string.feedback.toXmlString()
        }
        requireView().findViewById<View>(MelodyR.id.v_check_update).run {
            findViewById<TextView>(MelodyR.id.tv_title).text = R.string.check_update.toXmlString()
        }
        requireView().findViewById<View>(MelodyR.id.v_check_more).run {
            findViewById<TextView>(MelodyR.id.tv_title).text = R.string.more.toXmlString()
        }
        requireView().findViewById<View>(MelodyR.id.v_secret).run {
            findViewById<TextView>(MelodyR.id.tv_title).text = R.string.privacy_lock.toXmlString()
        }
        requireView().findViewById<View>(MelodyR.id.v_check_store).run {
            findViewById<TextView>(MelodyR.id.tv_title).text = R.string.jump_to_store.toXmlString()
        }
        requireView().findViewById<View>(MelodyR.id.v_anonymous_code).run {
            findViewById<TextView>(MelodyR.id.tv_title).text = R.string.invite_code.toXmlString()
        }
        requireView().findViewById<View>(MelodyR.id.v_share_space).run {
            findViewById<TextView>(MelodyR.id.tv_title).text = R.string.share_my_space.toXmlString()
        }

        // Version name and code are fixed strings here, not read from the package.
        requireView().findViewById<TextView>(MelodyR.id.tv_version).text =
            resources.getString(R.string.version_and_code, "3.4.4", "71")


        requireView().findViewById<View>(MelodyR.id.v_share_space).setOnSingleClickListener {
            shareSpace()
        }
        requireView().findViewById<View>(MelodyR.id.v_question_box).setOnSingleClickListener {
            Routers.toDataWebView(
                requireContext() as BaseActivity2,
                "https://web.service.example/bbx/anonymous",
                R.string.question_box.toXmlString(),
                true
            )
        }
        requireView().findViewById<View>(MelodyR.id.v_message_center).setOnSingleClickListener {
            Routers.toNotificationActivity(requireContext() as BaseActivity2)
        }

        requireView().findViewById<View>(MelodyR.id.v_invite_friend).setOnSingleClickListener {
            Routers.toMatureInvite(requireContext(), 1)
        }

        requireView().findViewById<View>(MelodyR.id.v_check_store).setOnSingleClickListener {
            AppStoreManager.launchAppDetail(requireContext(), "com.pelroza.space", null)
        }

        requireView().findViewById<View>(MelodyR.id.v_feedback).setOnSingleClickListener {
            CommonUtil.openUrl(
                requireContext(),
                getString(R.string.feedback_web),
                getString(R.string.feedback)
            )
        }
        // Saves the check time and clears the red dot before checking. The dot stays hidden until
        // a KEY_SHOW_RED_DOT event shows it again.
        requireView().findViewById<View>(MelodyR.id.v_check_update).setOnSingleClickListener {
            KVPrefs.putLong("KEY_LAST_UPDATE_TIME", System.currentTimeMillis())

            requireView().findViewById<View>(MelodyR.id.v_check_update).run {
                findViewById<View>(MelodyR.id.item_red_dot).visibility = View.GONE
            }
            UpdateHelper.checkUpdate((requireContext() as BaseActivity2), 1)
        }

        requireView().findViewById<View>(MelodyR.id.v_check_more).setOnSingleClickListener {
            Routers.toUserSettingMoreActivity(requireContext())
        }

        // DevConfig.isDebugService picks the staging or production address of the check-in page.
        requireView().findViewById<FrameLayout>(MelodyR.id.ll_card_change).setOnSingleClickListener {
            val url = if (DevConfig.isDebugService) {
                "http://web.staging.example/checkin"
            } else {
                "https://web.service.example/checkin"
            }
            val title = "365打卡挑战"
            Routers.toDataWebView(requireContext(), url, title, true)
        }

        requireView().findViewById<LinearLayout>(MelodyR.id.ll_month_total).setOnSingleClickListener {
            context?.let { mContext ->
                Routers.toStatistics(mContext)
            }

        }
        requireView().findViewById<LinearLayout>(MelodyR.id.ll_decoration_center)
            .setOnSingleClickListener {
                Routers.toDressShop(requireContext(), AccountManager.currentUserInfo.spaceId)
            }

        // Only with the debug service does a tap copy the session token; a null token ends the
        // click.
        requireView().findViewById<ImageView>(MelodyR.id.iv_logo).setOnSingleClickListener {
            if (DevConfig.isDebugService) {
                CommonUtil.copyToClipboard(requireContext(), AccountManager.token ?: return@setOnSingleClickListener)
            }
        }

        // The logout text is hidden but keeps its handler, which calls onLogout directly without
        // the confirmation dialog.
        requireView().findViewById<TextView>(MelodyR.id.tv_logout).visibility = View.GONE
        requireView().findViewById<TextView>(MelodyR.id.tv_logout).setOnSingleClickListener {
            onLogout()
        }

        // A null user id ends the click without navigating.
        requireView().findViewById<ConstraintLayout>(MelodyR.id.v_wear_center).setOnSingleClickListener {
            val context = requireContext()
            val userId = AccountManager.currentUserInfo.userId ?: return@setOnSingleClickListener
            Routers.toGarraTixActivity(context, userId)
        }

        requireView().findViewById<View>(MelodyR.id.v_preference).setOnSingleClickListener {
            Routers.toPreferenceSetting(requireContext())
        }
        requireView().findViewById<View>(MelodyR.id.v_secret).setOnSingleClickListener {
            Routers.toPrivacyDetail(requireContext())
        }

        // Tap and long press copy the same text (version, SDK level, brand) and show the same
        // toast.
        requireView().findViewById<TextView>(MelodyR.id.tv_version).setOnSingleClickListener {
            CommonUtil.copyToClipboard(
                requireContext(),
                resources.getString(
                    R.string.version_and_code_and_tip,
                    "3.4.4",
                    Build.VERSION.SDK_INT.toString(),
                    Build.BRAND.toString()
                )
            )
            showToast(R.string.copy_version_code_success)
        }
        requireView().findViewById<TextView>(MelodyR.id.tv_version).setOnLongClickListener {
            CommonUtil.copyToClipboard(
                requireContext(),
                resources.getString(
                    R.string.version_and_code_and_tip,
                    "3.4.4",
                    Build.VERSION.SDK_INT.toString(),
                    Build.BRAND.toString()
                )
            )
            showToast(R.string.copy_version_code_success)
            // Returning true consumes the long press, so no tap fires after it.
            true
        }

        requireView().findViewById<View>(MelodyR.id.v_timing).setOnSingleClickListener {
            context?.let { mContext -> Routers.toTiming(mContext) }
        }

    }

    /**
     * Needs HomeViewModel's szoneDetail; without it the click does nothing. The title fills both
     * title and description, the description becomes the comment, speakers is empty, and a null
     * status becomes 0. id is unwrapped with !!, so it must be set.
     */
    fun shareSpace() {
        val shareCard = ShareCardDialog()
        val szoneInfo = spaceViewModel?.szoneDetail ?: return
        val args = Bundle()
        args.putString(IntentKeys.shareTitle, szoneInfo.title)
        args.putString(IntentKeys.shareDesc, szoneInfo.title)
        args.putString(IntentKeys.shareComment, szoneInfo.description)
        args.putString(IntentKeys.shareThumb, szoneInfo.bgPic)
        args.putInt(IntentKeys.mainColor, szoneInfo.mainColor)
        args.putParcelable(IntentKeys.roomOwner, szoneInfo.owner)
        args.putParcelableArrayList(IntentKeys.speakers, arrayListOf())
        args.putInt(IntentKeys.roomStatus, szoneInfo.status ?: 0)
        args.putLong(IntentKeys.roomId, szoneInfo.id!!)
        shareCard.arguments = args
        // Shown on the activity's fragment manager, not this fragment's child manager.
        shareCard.showNow(requireActivity().supportFragmentManager, "shareNew")
    }

    /**
     * The row shows only when showRegistryInvitationCode is true. With a code, the right-side area
     * shows it; with null or empty, that area and the text are hidden and cleared. The click
     * action is rebuilt from the current code on every call.
     */
    private fun bindInvitationCode(userInfo: UserInfo) {
        val hasInvitationCode = userInfo.showRegistryInvitationCode
        val invitationCode = userInfo.registryInvitationCode
        if (hasInvitationCode) requireView().findViewById<View>(MelodyR.id.v_anonymous_code).visibility =
            View.VISIBLE else requireView().findViewById<View>(MelodyR.id.v_anonymous_code).visibility =
            View.GONE
        if (invitationCode.isNullOrEmpty()) {
            requireView().findViewById<View>(MelodyR.id.v_anonymous_code).findViewById<LinearLayout>(MelodyR.id.ll_right_desc).visibility =
                View.GONE

            requireView().findViewById<View>(MelodyR.id.v_anonymous_code).findViewById<TextView>(MelodyR.id.tv_desc).visibility =
                View.GONE

            requireView().findViewById<View>(MelodyR.id.v_anonymous_code)
                .findViewById<TextView>(MelodyR.id.tv_desc).text = ""
        } else {
            requireView().findViewById<View>(MelodyR.id.v_anonymous_code).findViewById<LinearLayout>(MelodyR.id.ll_right_desc).visibility =
                View.VISIBLE
            requireView().findViewById<View>(MelodyR.id.v_anonymous_code).findViewById<TextView>(MelodyR.id.tv_desc).visibility =
                View.VISIBLE
            requireView().findViewById<View>(MelodyR.id.v_anonymous_code)
                .findViewById<TextView>(MelodyR.id.tv_desc).text = invitationCode
        }

        requireView().findViewById<View>(MelodyR.id.v_anonymous_code).setOnSingleClickListener(onClick = InviteCodeClickAction(invitationCode, this))
    }

    /**
     * NEW_TASK is required when starting from the application context, and CLEAR_TASK drops the
     * existing back stack so LoginActivity becomes the root.
     */
    private fun logoutAndToLogin() {
        AccountManager.logoutAndQuitChannels()
        val intent = Intent(requireContext().applicationContext, LoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    /**
     * Returns when the fragment is detached or not added, because requireView would throw. Callers
     * include bus events and posts that can land after that.
     */
    @SuppressLint("SetTextI18n")
    private fun bindUserInfo(userInfo: UserInfo) {
        if (isDetached || !isAdded) {
            return
        }
        this.userInfo = userInfo

        this.userId = userInfo.userId

        // A streak above 0 shows the run length, e.g. 7 gives the seven-day text; 0 or below shows
        // the summary label.
        if (userInfo.postContinuousDays > 0) {
            requireView().findViewById<TextView>(MelodyR.id.tv_total_statistics).text =
                "连续记录${userInfo.postContinuousDays}天"
        } else {
            requireView().findViewById<TextView>(MelodyR.id.tv_total_statistics).text = "汇总记录数据"
        }

        val ivAvatar = requireView().findViewById<ImageView>(MelodyR.id.iv_avatar)
        ivAvatar.loadAvatar(userInfo.avatar)
        // The frame loads only for a non-empty image; otherwise the view keeps what it showed
        // before.
        if (!userInfo.avatarFrame?.image.isNullOrEmpty()) {
            val ivAvatarFrame = requireView().findViewById<ImageView>(MelodyR.id.iv_avatar_frame)
            ivAvatarFrame.loadImageWithoutPlaceHolder(userInfo.avatarFrame.image)
        }

        val tvName = requireView().findViewById<TextView>(MelodyR.id.tv_nick_name)
        tvName.text = userInfo.nickname

        requireView().findViewById<ImageView>(MelodyR.id.iv_sex).visibility = View.VISIBLE
        // gender 1 and 0 pick the two icons; any other value hides the icon.
        if (userInfo.gender == 1) {
            requireView().findViewById<ImageView>(MelodyR.id.iv_sex)
                .setImageResource(R.mipmap.ic_man_dialog)
        } else if (userInfo.gender == 0) {
            requireView().findViewById<ImageView>(MelodyR.id.iv_sex)
                .setImageResource(R.mipmap.ic_woman_dialog)
        } else {
            requireView().findViewById<ImageView>(MelodyR.id.iv_sex).visibility = View.GONE
        }
        if (userInfo.authType == 1) {
            requireView().findViewById<ImageView>(MelodyR.id.iv_vip).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(MelodyR.id.iv_vip).visibility = View.GONE
        }

        // The badge shows only for a level above 0 that has not expired: level 1 uses ic_vip and
        // any other positive level ic_svip. A null vip counts as level 0.
        if (userInfo.vip?.level ?: 0 > 0) {
            if (userInfo.vip?.expired == true) {
                requireView().findViewById<ImageView>(MelodyR.id.iv_vip_logo).visibility = View.GONE
            } else {
                if (userInfo.vip?.level == 1) {
                    requireView().findViewById<ImageView>(MelodyR.id.iv_vip_logo)
                        .setImageResource(R.mipmap.ic_vip)
                } else {
                    requireView().findViewById<ImageView>(MelodyR.id.iv_vip_logo)
                        .setImageResource(R.mipmap.ic_svip)
                }
                requireView().findViewById<ImageView>(MelodyR.id.iv_vip_logo).visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<ImageView>(MelodyR.id.iv_vip_logo).visibility = View.GONE
        }

        val tvSlothId = requireView().findViewById<TextView>(MelodyR.id.tv_sloth_id)
        tvSlothId.text = "树懒ID：${userInfo.slothId}"
        // Counts go through simplifyNumber; a missing space or count shows 0.
        requireView().findViewById<TextView>(MelodyR.id.tv_num_active).text = userInfo.activeDays.toString()
        requireView().findViewById<TextView>(MelodyR.id.tv_num_subed).text =
            NumberUtils.simplifyNumber(userInfo.space?.subscriberNum ?: 0L)
        requireView().findViewById<TextView>(MelodyR.id.tv_num_sub).text =
            NumberUtils.simplifyNumber(userInfo.subscribedSpaceNum.toLong())
        requireView().findViewById<UserCoinView>(MelodyR.id.ucv)
            .showCoin(userInfo.account?.coin ?: 0L)

        // These handlers read userInfo when tapped, so they start from the latest bound or patched
        // values.
        tvName.setOnSingleClickListener {
            openEditText(
                getString(R.string.edit_name),
                this@UserSettingFragment.userInfo?.nickname ?: "",
                "", EditActivity.requestName, 12
            )
        }

        tvSlothId.setOnSingleClickListener {
            openEditText(
                getString(R.string.edit_id),
                this@UserSettingFragment.userInfo?.slothId ?: "",
                getString(R.string.with_id_edit_desc), EditActivity.requestId, 20
            )
        }

        requireView().findViewById<ImageView>(MelodyR.id.iv_edit).setOnSingleClickListener {
            openEditProfile()
        }

        requireView().findViewById<LinearLayout>(MelodyR.id.ll_active).setOnSingleClickListener {
            val desc =
                R.string.today_is_the_the_you_are_in_world.toXmlString(
                    this@UserSettingFragment.userInfo?.activeDays ?: 0
                )
            showToast(desc)
        }


        requireView().findViewById<LinearLayout>(MelodyR.id.ll_sub).setOnSingleClickListener {
            Routers.toSubSzoneActivity(requireContext())
        }
        // Without a spaceId the tap does nothing.
        requireView().findViewById<LinearLayout>(MelodyR.id.ll_subed).setOnSingleClickListener {
            val context = requireContext()
            this@UserSettingFragment.userInfo?.spaceId?.let {
                val title = R.string.subscribed_list.toXmlString()
                Routers.toSzoneSubscribersActivity(context, it, title)
            }
        }

        requireView().findViewById<ImageView>(MelodyR.id.iv_avatar).setOnSingleClickListener {
            val intent = Intent(context, SpaceChooseActivity::class.java).apply {
                putExtra(IntentKeys.chooseSpaceAnim, false)
            }
            startActivity(intent)

        }

        // All five slots are hidden first, so a shorter list leaves no stale icons. Indices 0 to 3
        // have their own slot and every index from 4 up maps to the fifth. With seven medals,
        // indices 4, 5 and 6 all load into slot five, and the last one shows.
        requireView().findViewById<ImageView>(MelodyR.id.iv_medal_one).visibility = View.GONE
        requireView().findViewById<ImageView>(MelodyR.id.iv_medal_two).visibility = View.GONE
        requireView().findViewById<ImageView>(MelodyR.id.iv_medal_three).visibility = View.GONE
        requireView().findViewById<ImageView>(MelodyR.id.iv_medal_four).visibility = View.GONE
        requireView().findViewById<ImageView>(MelodyR.id.iv_medal_five).visibility = View.GONE

        val latestMedals = this.userInfo?.latestMedals
        latestMedals?.forEachIndexed { index, medalInfo ->
            val id = when (index) {
                0 -> MelodyR.id.iv_medal_one
                1 -> MelodyR.id.iv_medal_two
                2 -> MelodyR.id.iv_medal_three
                3 -> MelodyR.id.iv_medal_four
                else -> MelodyR.id.iv_medal_five
            }
            requireView().findViewById<ImageView>(id).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(id)
                .loadImage(medalInfo.icon, R.mipmap.placeholder_avatar)
        }

        // showRating null or false hides the store row; only true shows it.
        if (userInfo.showRating == true) requireView().findViewById<View>(MelodyR.id.v_check_store).visibility =
            View.VISIBLE else requireView().findViewById<View>(MelodyR.id.v_check_store).visibility =
            View.GONE

        // A null global config or questionBoxEnabled false hides the question box.
        val globalSettingConfig = MainApplication.getInstance().loadGlobalConfig()
        Log.e("keke", "initVipView=====>: ${globalSettingConfig?.questionBoxEnabled}")
        if (globalSettingConfig != null && globalSettingConfig.questionBoxEnabled) {
            requireView().findViewById<View>(MelodyR.id.v_question_box).visibility = View.VISIBLE
        } else {
            requireView().findViewById<View>(MelodyR.id.v_question_box).visibility = View.GONE
        }
        // The VIP card and invitation row are bound last, from the same profile.
        bindVipInfo(userInfo)

        bindInvitationCode(userInfo)
    }

    companion object {
        /**
         * 5 × 60 × 1000 = 300000 ms, five minutes.
         */
        const val REFRESH_INTERVAL_MS = 5 * 60 * 1000L
    }

    /**
     * Three layouts follow the vip level: 0 or null vip, level 1, and every other level. Each
     * non-zero tier splits on expired. Active tiers then split on remainedDays: 7 or fewer warn
     * with ic_red_tips, above 7 show the effective days and the formatted expiry.
     */
    private fun bindVipInfo(userInfo: UserInfo) {
        //只是添加了一个alpha属性而已,所以要区分下他要不要NightMode
        if (CommonUtil.isNightMode()) {
            requireView().findViewById<ShapeableImageView>(MelodyR.id.iv_vip_back).alpha = 0.6f
            requireView().findViewById<TextView>(MelodyR.id.tv_vip_btn).alpha = 1f
        } else {
            requireView().findViewById<ShapeableImageView>(MelodyR.id.iv_vip_back).alpha = 1f
            requireView().findViewById<TextView>(MelodyR.id.tv_vip_btn).alpha = 1f
        }
        // For non-members, the config's personalVipAd text is used when set; otherwise
        // limit_to_vip.
        if (userInfo.vip?.level ?: 0 == 0) {
            requireView().findViewById<ShapeableImageView>(MelodyR.id.iv_vip_back)
                .setImageResource(R.mipmap.ic_tag_bg_no_vip)
            requireView().findViewById<ImageView>(MelodyR.id.iv_vip_tag).visibility = View.GONE
            requireView().findViewById<TextView>(MelodyR.id.tv_function_buy).visibility = View.GONE
            requireView().findViewById<TextView>(MelodyR.id.tv_vip_state).text = R.string.open_sloth_vip.toXmlString()
            val config = MainApplication.getInstance().loadGlobalConfig()
            if (config?.personalVipAd.isNullOrEmpty()) {
                requireView().findViewById<TextView>(MelodyR.id.tv_vip_desc).text = R.string.limit_to_vip.toXmlString()
            } else {
                requireView().findViewById<TextView>(MelodyR.id.tv_vip_desc).text =
                    config?.personalVipAd.toString()
            }
            requireView().findViewById<TextView>(MelodyR.id.tv_vip_btn).text = R.string.buy_member_now.toXmlString()

            requireView().findViewById<TextView>(MelodyR.id.tv_vip_state)
                .setTextColor(resources.getColor(R.color.text_normal_221f30_80_alpha))
            requireView().findViewById<TextView>(MelodyR.id.tv_vip_desc)
                .setTextColor(resources.getColor(R.color.text_normal_221f30_80_alpha))
            requireView().findViewById<TextView>(MelodyR.id.tv_vip_btn)
                .setTextColor(resources.getColor(R.color.text_normal_221f30))
            requireView().findViewById<TextView>(MelodyR.id.tv_function_buy)
                .setTextColor(resources.getColor(R.color.white_60alpha))
        } else if (userInfo.vip?.level ?: 0 == 1) {
            // expiredDays 0 shows member_is_over; otherwise it shows the days since expiry, e.g. 3
            // formats the lost-privilege text with 3.
            if (userInfo.vip?.expired == true) {
                requireView().findViewById<ShapeableImageView>(MelodyR.id.iv_vip_back)
                    .setImageResource(R.mipmap.ic_tag_bg_no_vip)
                requireView().findViewById<ImageView>(MelodyR.id.iv_vip_tag).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(MelodyR.id.iv_vip_tag)
                    .setImageResource(R.mipmap.ic_vip_none)
                requireView().findViewById<TextView>(MelodyR.id.tv_vip_state)
                    .text = R.string.vip_is_done.toXmlString()
                if (userInfo.vip.expiredDays == 0) {
                    requireView().findViewById<TextView>(MelodyR.id.tv_vip_desc).text = R.string.member_is_over.toXmlString()
                } else {
                    requireView().findViewById<TextView>(MelodyR.id.tv_vip_desc).text =
                        R.string.have_lost_privilege_for_n_days.toXmlString(userInfo.vip.expiredDays)
                }
                requireView().findViewById<TextView>(MelodyR.id.tv_vip_btn).text = R.string.soon_pay_more.toXmlString()

                requireView().findViewById<TextView>(MelodyR.id.tv_vip_state)
                    .setTextColor(resources.getColor(R.color.text_normal_221f30))
                requireView().findViewById<TextView>(MelodyR.id.tv_vip_desc)
                    .setTextColor(resources.getColor(R.color.text_normal_221f30_80_alpha))
                requireView().findViewById<TextView>(MelodyR.id.tv_vip_btn)
                    .setTextColor(resources.getColor(R.color.text_normal_221f30))
                requireView().findViewById<TextView>(MelodyR.id.tv_function_buy)
                    .setTextColor(resources.getColor(R.color.white_60alpha))
            } else {
                requireView().findViewById<ShapeableImageView>(MelodyR.id.iv_vip_back)
                    .setImageResource(R.mipmap.ic_tag_bg_vip)
                requireView().findViewById<ImageView>(MelodyR.id.iv_vip_tag).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(MelodyR.id.iv_vip_tag)
                    .setImageResource(R.mipmap.ic_vip_fgo_icon)
                requireView().findViewById<TextView>(MelodyR.id.tv_vip_state)
                    .text = R.string.sloth_vip.toXmlString()
                requireView().findViewById<ImageView>(MelodyR.id.iv_vip_desc).visibility = View.GONE

                // remainedDays 0 shows member_till_today. For e.g. 5 it builds member_will_, then
                // 5 with Typeface.BOLD, then days_till_finish; the other tier appends the number
                // without a typeface.
                if (userInfo.vip.remainedDays <= 7) {
                    if (userInfo.vip.remainedDays == 0) {
                        requireView().findViewById<TextView>(MelodyR.id.tv_vip_desc).text =
                            R.string.member_till_today.toXmlString()
                    } else {
                        requireView().findViewById<TextView>(MelodyR.id.tv_vip_desc).text =
                            R.string.member_will_.toXmlString().beginAppend()
                                .appendTypeface(userInfo.vip.remainedDays.toString(), Typeface.BOLD)
                                .append(R.string.days_till_finish.toXmlString())
                                .get()
                    }
                    requireView().findViewById<ImageView>(MelodyR.id.iv_vip_desc).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(MelodyR.id.iv_vip_desc)
                        .setImageResource(R.mipmap.ic_red_tips)
                } else {
                    // effectiveDays 0 or below uses the text carrying only the expiry date;
                    // otherwise it shows both the day count and the date.
                    if (userInfo.vip.effectiveDays <= 0) {
                        requireView().findViewById<TextView>(MelodyR.id.tv_vip_desc).text =
                            R.string.have_been_x_days_member_just_date.toXmlString(
                                TimeUtils.formatDateTime(
                                    userInfo.vip.expireTime,
                                )
                            )
                    } else {
                        requireView().findViewById<TextView>(MelodyR.id.tv_vip_desc).text =
                            R.string.have_been_x_days_member.toXmlString(
                                userInfo.vip.effectiveDays,
                                TimeUtils.formatDateTime(
                                    userInfo.vip.expireTime
                                )
                            )
                    }
                }
                requireView().findViewById<TextView>(MelodyR.id.tv_vip_btn).text =
                    R.string.more_pay_has_gift.toXmlString()

                requireView().findViewById<TextView>(MelodyR.id.tv_vip_state)
                    .setTextColor(resources.getColor(R.color.white))
                requireView().findViewById<TextView>(MelodyR.id.tv_vip_desc)
                    .setTextColor(resources.getColor(R.color.white_80alpha))
                requireView().findViewById<TextView>(MelodyR.id.tv_vip_btn)
                    .setTextColor(resources.getColor(R.color.member_btn_tv_color))
                requireView().findViewById<TextView>(MelodyR.id.tv_function_buy)
                    .setTextColor(resources.getColor(R.color.white_60alpha))
            }
        } else {
            // This tier mirrors level 1 with svip images and texts, and colors state, description
            // and button all text_color_fcb809 when active.
            if (userInfo.vip?.expired == true) {
                requireView().findViewById<ShapeableImageView>(MelodyR.id.iv_vip_back)
                    .setImageResource(R.mipmap.ic_tag_bg_no_vip)
                requireView().findViewById<ImageView>(MelodyR.id.iv_vip_tag).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(MelodyR.id.iv_vip_tag)
                    .setImageResource(R.mipmap.ic_svip_none)
                requireView().findViewById<TextView>(MelodyR.id.tv_vip_state)
                    .text = R.string.svip_is_done.toXmlString()
                if (userInfo.vip.expiredDays == 0) {
                    requireView().findViewById<TextView>(MelodyR.id.tv_vip_desc).text =
                        R.string.member_is_over.toXmlString()
                } else {
                    requireView().findViewById<TextView>(MelodyR.id.tv_vip_desc).text =
                        R.string.have_lost_privilege_for_n_days.toXmlString(userInfo.vip.expiredDays)
                }
                requireView().findViewById<TextView>(MelodyR.id.tv_vip_btn).text = R.string.soon_pay_more.toXmlString()

                requireView().findViewById<TextView>(MelodyR.id.tv_vip_state)
                    .setTextColor(resources.getColor(R.color.text_normal_221f30))
                requireView().findViewById<TextView>(MelodyR.id.tv_vip_desc)
                    .setTextColor(resources.getColor(R.color.text_normal_221f30_80_alpha))
                requireView().findViewById<TextView>(MelodyR.id.tv_vip_btn)
                    .setTextColor(resources.getColor(R.color.text_normal_221f30))
                requireView().findViewById<TextView>(MelodyR.id.tv_function_buy)
                    .setTextColor(resources.getColor(R.color.white_60alpha))
            } else {
                requireView().findViewById<ShapeableImageView>(MelodyR.id.iv_vip_back)
                    .setImageResource(R.mipmap.ic_tag_bg_svip)
                requireView().findViewById<ImageView>(MelodyR.id.iv_vip_tag)
                    .setImageResource(R.mipmap.ic_svip_fgo_icon)
                requireView().findViewById<ImageView>(MelodyR.id.iv_vip_tag).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(MelodyR.id.iv_vip_desc).visibility = View.GONE
                requireView().findViewById<TextView>(MelodyR.id.tv_vip_state)
                    .text = R.string.sloth_svip.toXmlString()

                if (userInfo.vip.remainedDays <= 7) {
                    if (userInfo.vip.remainedDays == 0) {
                        requireView().findViewById<TextView>(MelodyR.id.tv_vip_desc).text =
                            R.string.member_till_today.toXmlString()
                    } else {
                        requireView().findViewById<TextView>(MelodyR.id.tv_vip_desc).text =
                            R.string.member_will_.toXmlString().beginAppend()
                                .append(userInfo.vip.remainedDays.toString())
                                .append(R.string.days_till_finish.toXmlString())
                                .get()
                    }
                    requireView().findViewById<ImageView>(MelodyR.id.iv_vip_desc).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(MelodyR.id.iv_vip_desc)
                        .setImageResource(R.mipmap.ic_red_tips)
                } else {
                    if (userInfo.vip.effectiveDays <= 0) {
                        requireView().findViewById<TextView>(MelodyR.id.tv_vip_desc).text =
                            R.string.have_been_x_days_member_just_date.toXmlString(
                                TimeUtils.formatDateTime(
                                    userInfo.vip.expireTime,

                                    )
                            )
                    } else {
                        requireView().findViewById<TextView>(MelodyR.id.tv_vip_desc).text =
                            R.string.have_been_x_days_member.toXmlString(
                                userInfo.vip.effectiveDays,
                                TimeUtils.formatDateTime(userInfo.vip.expireTime)
                            )
                    }
                }
                requireView().findViewById<TextView>(MelodyR.id.tv_vip_btn).text = R.string.member_center.toXmlString()

                requireView().findViewById<TextView>(MelodyR.id.tv_vip_btn)
                    .setTextColor(resources.getColor(R.color.text_color_fcb809))
                requireView().findViewById<TextView>(MelodyR.id.tv_vip_desc)
                    .setTextColor(resources.getColor(R.color.text_color_fcb809))
                requireView().findViewById<TextView>(MelodyR.id.tv_vip_state)
                    .setTextColor(resources.getColor(R.color.text_color_fcb809))
                requireView().findViewById<TextView>(MelodyR.id.tv_function_buy)
                    .setTextColor(resources.getColor(R.color.white_60alpha))
            }
        }
        // purchasedNum null, 0 or below hides the line; e.g. 2 shows the text formatted with 2.
        if (userInfo.privileges?.purchasedNum ?: 0 <= 0) {
            requireView().findViewById<TextView>(MelodyR.id.tv_function_buy).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(MelodyR.id.tv_function_buy).visibility = View.VISIBLE
            requireView().findViewById<TextView>(MelodyR.id.tv_function_buy).text =
                R.string.have_buy_n_levels_for_sloth.toXmlString(userInfo.privileges.purchasedNum)
        }
        // The card checks AccountManager's user, not the bound one: vipLevelInfo 0 or below opens
        // the member page, anything else the member center. The button always opens the member
        // page.
        requireView().findViewById<ConstraintLayout>(MelodyR.id.cl_vip).setOnSingleClickListener {
            if (AccountManager.currentUserInfo.vipLevelInfo <= 0) {
                Routers.toMemberPage(requireContext(), 0)
            } else {
                Routers.toMemberCenterPage(requireContext())
            }
        }
        requireView().findViewById<TextView>(MelodyR.id.tv_vip_btn).setOnSingleClickListener {
            Routers.toMemberPage(requireContext(), 0)
        }
    }

    /**
     * Reads all stored accounts on the IO dispatcher, then logs out on the main thread. The scope
     * is created per call and not tied to the fragment, so the isAdded check skips the logout once
     * it is gone.
     */
    fun onLogout() {
        CoroutineScope(Dispatchers.IO).launch {
            val accounts = MainApplication.getInstance().database2.accountDao().getAllQuery()
            withContext(Dispatchers.Main) {
                if (!isAdded) return@withContext
                logoutAndToLogin()
            }
        }

    }

    /**
     * The result returns through getUserInfoResult and rebinds the whole screen.
     */
    private fun reloadUserInfo() {
        userViewModel?.requestUserProfile(null)
    }

    private fun registerLiveEvents() {
        // These observers live as long as the fragment's view. The handlers that touch views either
        // go through runCatching or call methods that reach views only through view models.
        LiveEventBus.get().with("refresh_user_profile").observe(viewLifecycleOwner) {
            runCatching {
                reloadUserInfo()
            }
        }
        LiveEventBus.get().with("ON_USER_SUB_SZONE").observe(viewLifecycleOwner) {
            runCatching {
                reloadUserInfo()
            }
        }
        LiveEventBus.get().with("KEY_SHOW_RED_DOT").observe(viewLifecycleOwner) {
            runCatching {
                // Observers here are bound to the view's lifecycle; runCatching still absorbs a
                // missing row.
                requireView().findViewById<View>(MelodyR.id.v_check_update)?.run {
                    findViewById<View>(MelodyR.id.item_red_dot).visibility = View.VISIBLE
                }
            }
        }
        // Redraws the badge from RedDotManager's stored count, not the event payload.
        LiveEventBus.get().with("KEY_REFRESH_USER_DATA").observe(viewLifecycleOwner) {
            updateMessageBadge(RedDotManager.instance.getRedDotCount())
        }
        // Refetches groups without the interval check that setPageVisible applies.
        LiveEventBus.get().with("KEY_CMD_RED_DOT_COMING").observe(viewLifecycleOwner) {
            TrendLog.d("red_dot", "call getGroups from live data")
            notificationViewModel?.getGroups()
        }
        LiveEventBus.get().with("KEY_REFRESH_MEMBER_STATUS").observe(viewLifecycleOwner) {
            reloadUserInfo()
        }

        LiveEventBus.get().with("KEY_REFRESH_AVATAR_FRAME").observe(viewLifecycleOwner) {
            reloadUserInfo()
        }

        LiveEventBus.get().with("KEY_CANCEL_OTHER_SUB").observe(viewLifecycleOwner) {
            reloadUserInfo()
        }

        // InviteCodeDialog dismisses itself on the same key, and the reload then fills the
        // invitation row.
        LiveEventBus.get().with("KEY_BIND_INVITE_CODE").observe(viewLifecycleOwner) {
            reloadUserInfo()
        }

        // Binds AccountManager's current user as read when the event arrives. The post defers
        // binding to a later main-loop pass, where bindUserInfo's added check applies.
        LiveEventBus.get().with("KEY_JUST_REFRESH_LOCAL_USER").observe(viewLifecycleOwner) {
            val userInfo = AccountManager.currentUserInfo
            Handler(Looper.getMainLooper()).post {
                bindUserInfo(userInfo)
            }
        }

    }


}
