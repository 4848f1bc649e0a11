/*
 * Shows a user's profile in a bottom sheet: name, avatar, counts, medals and badges, plus one
 * action button whose role depends on who is viewing whom in which space. onViewReady creates two
 * view models and observes them and several event-bus keys. It then uses the given detailData, or
 * fetches it for roomId, before calling updateActionButton. updateActionButton requests the
 * profile, and the profile observer stores userInfo and fills the views through setUserInfo.
 * Subscribe and unsubscribe results flip detailData.subscribed and adjust the shown subscriber
 * count locally. accessAllowed is set asynchronously by checkPublicCanJump and read only by the
 * watch button's click handler.
 */
package app.ui.dialog2

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.pelroza.space.R
import com.valtemex.melody.MainApplication
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.account.UserInfo
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import com.valtemex.melody.api.restapi.requestbody.SpaceUserIdBody
import com.valtemex.melody.ui.user.edit.EditActivity
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.NumberUtils
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.utils.extension.loadImageWithoutPlaceHolder
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.setOnSingleClickListenerWithAnim
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.utils.tracking.TrackingSource
import com.valtemex.melody.utils.vibrate.VibrateHelper
import com.valtemex.melody.weiget.ShadowFrameLayout
import app.ui.base.BaseBottomDialog
import app.dorsaren.silentzone.requests.SilentZoneViewModel
import app.profile.viewmodel.UserProfileViewModel
import app.ui.base.BaseActivity2
import kotlinx.coroutines.launch

/**
 * 树懒个人资料弹窗
 */
class UserProfileDialog @JvmOverloads constructor(
    val user: UserInfo,
    var detailData: SzoneDetailBean?,
    private val roomId: Long = 0L
) : BaseBottomDialog() {

    /**
     * Gives the dialog a no-argument constructor with an empty UserInfo, no detail and roomId 0,
     * so onViewReady takes the roomId == 0 path.
     */
    constructor() : this(UserInfo(), null, 0L)

    private var userViewModel: UserProfileViewModel? = null
    private var szoneViewModel: SilentZoneViewModel? = null
    /**
     * Copied from the constructor user once; used for every profile request and for every
     * comparison with the signed-in user's id.
     */
    private var userId: Long? = user.userId

    /**
     * The width and height are assigned after the base setup runs, so the sheet spans the full
     * screen width and wraps its content height.
     */
    override fun setupBottomSheetWindow() {
        super.setupBottomSheetWindow()
        dialog?.window?.apply {
            val lp = attributes
            lp.width = DisplayUtil.getScreenWidth(requireContext())
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes = lp
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_user_profile
    }

    /**
     * The view models must exist and be observed before any request is sent, because
     * updateActionButton immediately asks userViewModel for the profile.
     */
    override fun onViewReady(savedInstanceState: Bundle?) {
        userViewModel = ViewModelProvider(this)[UserProfileViewModel::class.java]
        szoneViewModel = ViewModelProvider(this)[SilentZoneViewModel::class.java]
        observeViewModels()

        // There are three paths: no room shows only the button; a supplied detail also runs the
        // public-space access check; otherwise the detail is fetched first. If that fetch throws
        // or fails, neither the button nor the profile request is set up.
        if(roomId == 0L){
            updateActionButton()
        }else if(detailData != null){
            updateActionButton()
            checkPublicCanJump(detailData!!)
        }else{
            lifecycleScope.launch {
                // runCatching turns a thrown network or conversion error into null, so the success
                // check below handles both cases alike.
                val res = runCatching {
                    RequestManager.getInstance().apiService.getSzoneDetail(roomId).dataConvert()
                }.getOrNull()
                if (res != null && res.isSuccess && res.result != null) {
                    detailData = res.result
                    if(detailData == null) return@launch
                    checkPublicCanJump(detailData!!)
                    updateActionButton()
                }
            }
        }
    }

    private fun observeViewModels() {
        // userInfo is stored before setUserInfo runs, because setUserInfo's medal section and the
        // subscriber counters read userInfo rather than the argument.
        userViewModel?.getUserInfoResult()?.observe(this) {
            if (it.isSuccess) {
                userInfo = it.result
                it.result?.let { user -> setUserInfo(user) }
            } else {
                showToast(it.exception?.message ?: getString(R.string.net_error))
            }
        }

        // On a successful subscribe the device vibrates, the detail is marked subscribed, the
        // space id is posted (0 when there is no detail), and the button and count are refreshed
        // locally without reloading the profile.
        szoneViewModel?.szoneOwnerResult?.observe(this) {
            if (it.isSuccess) {
                VibrateHelper.doLikeVibrator(1000)
                detailData?.subscribed = true
                LiveEventBus.get().with("ON_SZONE_SUBSCRIBE").postValue(detailData?.id ?: 0L)
                updateSubscribeButton()
                incrementSubscriberCount()
            } else {
                showErrorToast(it.exception)
            }
        }

        // This mirrors the subscribe observer, marking the space unsubscribed and lowering the
        // count.
        szoneViewModel?.szoneRemoveResult?.observe(this) {
            if (it.isSuccess) {
                detailData?.subscribed = false
                LiveEventBus.get().with("ON_SZONE_CANCEL_SUB").postValue(detailData?.id ?: 0L)
                updateSubscribeButton()
                decrementSubscriberCount()
            } else {
                showErrorToast(it.exception)
            }
        }

        // The profile is reloaded only when this dialog shows the signed-in user, whose data the
        // edit screen may have changed.
        LiveEventBus.get().with("ON_USER_INFO_EDITED").observe(this) {
            if (userId == AccountManager.getCurrentUserInfo().userId) {
                userViewModel?.requestUserProfile(userId)
            }
        }

        // The profile is reloaded for any user so that the blocked icon follows the new blacklist
        // state.
        LiveEventBus.get().with("ON_REFRESH_BLACK_STATUS").observe(this) {
            userViewModel?.requestUserProfile(userId)
        }
    }

    /**
     * Holds the last successful profile result. It stays null until the first result arrives, so
     * the counters fall back to their defaults before then.
     */
    private var userInfo: UserInfo? = null
    private fun updateActionButton() {
        userId?.let { userViewModel?.requestUserProfile(it) }

        when {
            // Branches are tried in order. With viewer A: owner B and profile B gives subscribe;
            // owner B and profile A gives back-home; owner A and profile A gives edit; owner A and
            // profile C gives watch. With roomId 0 the owner id is null, so a non-null own id gets
            // back-home and anyone else gets watch.
            detailData?.owner?.userId != AccountManager.getCurrentUserInfo().userId && userId == detailData?.owner?.userId -> {
                setupSubscribeButton()
            }

            detailData?.owner?.userId != AccountManager.getCurrentUserInfo().userId && userId == AccountManager.getCurrentUserInfo().userId -> {
                setupBackHomeButton()
            }

            detailData?.owner?.userId == AccountManager.getCurrentUserInfo().userId && userId == AccountManager.getCurrentUserInfo().userId -> {
                setupEditButton()
            }

            else -> {
                setupWatchButton()
            }
        }
    }

    /**
     * An unknown count defaults to 1, so it ends at 0, and the result is clamped at 0. For
     * example, 3 shows and stores 2, while 0 shows and stores 0.
     */
    private fun decrementSubscriberCount() {
        val currentSubscriberCount = userInfo?.space?.subscriberNum ?: 1L
        requireView().findViewById<TextView>(ViewIds.tv_sub_num).apply {
            text = if (currentSubscriberCount - 1 > 0) "${currentSubscriberCount - 1}" else "0"
        }
        userInfo?.space?.subscriberNum = if (currentSubscriberCount - 1 <= 0) 0L else currentSubscriberCount - 1
    }

    @SuppressLint("SetTextI18n")
    private fun incrementSubscriberCount() {
        // An unknown count defaults to 0, so the first subscribe shows 1. For example, 5 becomes 6
        // both on screen and in userInfo.
        val currentSubscriberCount = userInfo?.space?.subscriberNum ?: 0L
        requireView().findViewById<TextView>(ViewIds.tv_sub_num).apply {
            text = (currentSubscriberCount + 1).toString()
        }
        userInfo?.space?.subscriberNum = currentSubscriberCount + 1
    }

    private fun updateSubscribeButton() {
        // A ban or lock takes priority over the subscribed state. Both of those states use the
        // selected style, and only the subscribable state uses the unselected one.
        if (detailData?.ban?.subscribeBanned == true || detailData?.locked == true) {
            view?.findViewById<TextView>(ViewIds.tv_btn)?.text = StringManifest.toXmlString(R.string.cannot_sub)
            setButtonStyle(true)
        } else if (detailData?.subscribed == true) {
            view?.findViewById<TextView>(ViewIds.tv_btn)?.text = StringManifest.toXmlString(R.string.subed_this_szone)
            setButtonStyle(true)
        } else {
            view?.findViewById<TextView>(ViewIds.tv_btn)?.text = StringManifest.toXmlString(R.string.sub_this_szone)
            setButtonStyle(false)
        }
    }

    /**
     * Opens the edit screen and closes this dialog. A later ON_USER_INFO_EDITED event is still
     * observed only while the dialog is alive.
     */
    private fun setupEditButton() {
        view?.findViewById<TextView>(ViewIds.tv_btn)?.text = StringManifest.toXmlString(R.string.edit_my_info)
        view?.findViewById<TextView>(ViewIds.tv_btn)?.setOnSingleClickListener {
            val intent = Intent()
            intent.setClass(requireActivity() as BaseActivity2, EditActivity::class.java)
            startActivity(intent)
            dismissAllowingStateLoss()
        }
    }

    /**
     * Checks run in order: the access ban on the constructor user's space, the social ban on the
     * current space, a loaded spaceId above 0, and then accessAllowed. Before the profile loads,
     * userInfo is null, so the spaceId check shows the invalid-id toast.
     */
    private fun setupWatchButton() {
        view?.findViewById<TextView>(ViewIds.tv_btn)?.text = StringManifest.toXmlString(R.string.watch_his_szone)
        view?.findViewById<TextView>(ViewIds.tv_btn)?.setOnSingleClickListener {
            Log.e("keke", "seeOtherPeople: 111", )
            if (user.space?.ban?.accessBanned == true) {
                val txt = MainApplication.getInstance().getGlobalSettingConfig()?.texts?.spaceAccessBannedHint ?: getString(R.string.current_space_not_allow_access)
                showToast(txt)
                return@setOnSingleClickListener
            }

            if (detailData?.ban?.socialBanned == true) {
                val txt = MainApplication.getInstance().getGlobalSettingConfig()?.texts?.spaceSocialBannedHint ?: getString(R.string.current_space_not_allow_jump)
                showToast(txt)
                return@setOnSingleClickListener
            }

            // A null userInfo or a null spaceId counts as 0 and stops navigation here.
            if ((userInfo?.spaceId ?: 0L) <= 0) {
                showToast(R.string.user_id_invalid)
                return@setOnSingleClickListener
            }

            if (!accessAllowed) {
                showToast(getString(R.string.current_space_not_allow_access))
                return@setOnSingleClickListener
            }

            Log.e("keke", "seeOtherPeople: 当前的数据为：${AccountManager.getCurrentUserInfo().spaceId}", )
            Log.e("keke", "seeOtherPeople: 跳转到的数据为：${userInfo?.spaceId}", )
            userInfo?.let { user ->
                Routers.toDorsaRenPage(requireContext() as BaseActivity2,
                    user.spaceId, from = TrackingSource.FROM_MY_USER_PAGE)
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Always routes to the signed-in user's own space, whatever profile is shown.
     */
    private fun setupBackHomeButton() {
        view?.findViewById<TextView>(ViewIds.tv_btn)?.text = StringManifest.toXmlString(R.string.back_to_home_write)
        view?.findViewById<TextView>(ViewIds.tv_btn)?.setOnSingleClickListener {
            Routers.toDorsaRenPage(requireContext() as BaseActivity2,
                AccountManager.getCurrentUserInfo().spaceId, from = TrackingSource.FROM_MY_USER_PAGE)
            dismissAllowingStateLoss()
        }
    }

    /**
     * Sets the text and style first. The click then chooses remove or subscribe by the current
     * flag, both for roomId. Local state changes only when the matching observer sees a success.
     */
    private fun setupSubscribeButton() {
        updateSubscribeButton()
        view?.findViewById<TextView>(ViewIds.tv_btn)?.setOnSingleClickListener {
            // Clicks do nothing while banned or locked, since the button already reads the
            // cannot-subscribe text.
            if (detailData?.ban?.subscribeBanned == true || detailData?.locked == true) return@setOnSingleClickListener
            if (detailData?.subscribed == true) {
                szoneViewModel?.requestSzoneRemove(roomId)
            } else {
                szoneViewModel?.requestSzoneOwner(roomId)
            }
        }
    }

    private fun setButtonStyle(isSubed: Boolean) {
        // isSubed is true both for the subscribed state and for the cannot-subscribe state.
        view?.findViewById<TextView>(ViewIds.tv_btn)?.isSelected = isSubed
        if (isSubed) {
            // 文字颜色设为 #e2e2e2
            view?.findViewById<TextView>(ViewIds.tv_btn)?.setTextColor(resources.getColor(R.color.color_e2e2e2))
            // 隐藏 id 为 sfl_btn 的控件
            view?.findViewById<ShadowFrameLayout>(ViewIds.sfl_btn)?.visibility = View.GONE
        } else {
            // 文字颜色设为 白色
            view?.findViewById<TextView>(ViewIds.tv_btn)?.setTextColor(resources.getColor(R.color.white))
            // 显示 id 为 sfl_btn 的控件
            view?.findViewById<ShadowFrameLayout>(ViewIds.sfl_btn)?.visibility = View.VISIBLE
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setUserInfo(user: UserInfo) {
        requireView().findViewById<TextView>(ViewIds.tv_user_name).text = user.nickname
        requireView().findViewById<ImageView>(ViewIds.iv_user_avatar).loadAvatar(user.avatar)
        // The frame image is loaded only when a non-empty URL exists; otherwise the frame view is
        // left untouched.
        if (!user.avatarFrame?.image.isNullOrEmpty()) {
            requireView().findViewById<ImageView>(ViewIds.iv_avatar_frame).loadImageWithoutPlaceHolder(user.avatarFrame.image)
        }
        if (user.inBlacklist)
            requireView().findViewById<ImageView>(ViewIds.iv_blocked).visibility = View.VISIBLE
        else
            requireView().findViewById<ImageView>(ViewIds.iv_blocked).visibility = View.GONE
        requireView().findViewById<ImageView>(ViewIds.iv_user_avatar).setOnSingleClickListenerWithAnim {
            // Avatar clicks are ignored for users without a positive spaceId.
            if ((user.spaceId ?: 0L) <= 0L) return@setOnSingleClickListenerWithAnim
            Routers.toAvatarWatcher(requireContext() as BaseActivity2, user, "userAvatar")
        }
        // The two-character label in this string is sloth, so it reads as a sloth-ID label.
        requireView().findViewById<TextView>(ViewIds.tv_sloth_id).text = "树懒ID：${user.slothId}"
        requireView().findViewById<TextView>(ViewIds.tv_actives_num).text = "${user.activeDays}"
        requireView().findViewById<LinearLayout>(ViewIds.ll_actives).setOnSingleClickListenerWithAnim {
            if (userId == AccountManager.getCurrentUserInfo().userId) {
                showToast(StringManifest.toXmlString(R.string.today_is_the_the_you_are_in_world, user.activeDays))
            } else {
                showToast(StringManifest.toXmlString(R.string.today_is_the_the_he_are_in_world, user.activeDays))
            }
        }
        // The post count goes through NumberUtils.simplifyNumber, while the subscriber count below
        // is shown as a plain number, matching the raw strings the increment and decrement methods
        // write.
        requireView().findViewById<TextView>(ViewIds.tv_post_num).text = NumberUtils.simplifyNumber(user.space?.ideaNum?.toLong() ?: 0L)
        requireView().findViewById<TextView>(ViewIds.tv_sub_num).text =
            "${user.space?.subscriberNum ?: 0L}"
        // ll_sub visibility is changed only for other users, so on the signed-in user's own
        // profile it keeps its layout state. Its click below routes only for the signed-in user.
        if (user.userId != AccountManager.getCurrentUserInfo().userId) {
            if (user.space?.ban?.subscriberNumBanned == true)
                requireView().findViewById<LinearLayout>(ViewIds.ll_sub).visibility = View.GONE
            else
                requireView().findViewById<LinearLayout>(ViewIds.ll_sub).visibility = View.VISIBLE
        }
        requireView().findViewById<LinearLayout>(ViewIds.ll_sub).setOnSingleClickListener {
            if (user.userId != AccountManager.getCurrentUserInfo().userId) return@setOnSingleClickListener
            Routers.toSubSzoneActivity(requireContext())
        }
        if (user.userId == AccountManager.getCurrentUserInfo().userId) {
            requireView().findViewById<TextView>(ViewIds.tv_his_medal).text = StringManifest.toXmlString(R.string.my_medal)
        } else {
            requireView().findViewById<TextView>(ViewIds.tv_his_medal).text = StringManifest.toXmlString(R.string.his_medal)
        }

        // Gender 1 gets the man icon, and every other value, including unset, gets the woman icon.
        if (user.gender == 1) {
            requireView().findViewById<ImageView>(ViewIds.iv_sex).setImageResource(R.mipmap.ic_man_dialog)
        } else {
            requireView().findViewById<ImageView>(ViewIds.iv_sex).setImageResource(R.mipmap.ic_woman_dialog)
        }

        if (user.authType == 1) {
            requireView().findViewById<ImageView>(ViewIds.iv_vip).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(ViewIds.iv_vip).visibility = View.GONE
        }

        if (user.userId == AccountManager.getCurrentUserInfo().userId) {
            // The elvis operator binds tighter than the comparison, so a missing vip counts as
            // level 0 and hides the badge. Expired memberships are hidden; level 1 shows ic_vip
            // and higher levels show ic_svip.
            if (user.vip?.level ?: 0 <= 0) {
                requireView().findViewById<ImageView>(ViewIds.iv_member).visibility = View.GONE
            } else if (user.vip?.expired == true) {
                requireView().findViewById<ImageView>(ViewIds.iv_member).visibility = View.GONE
            } else {
                if (user.vip?.level == 1) {
                    requireView().findViewById<ImageView>(ViewIds.iv_member).setImageResource(R.mipmap.ic_vip)
                } else {
                    requireView().findViewById<ImageView>(ViewIds.iv_member).setImageResource(R.mipmap.ic_svip)
                }
                requireView().findViewById<ImageView>(ViewIds.iv_member).visibility = View.VISIBLE
            }
        } else {
            // Other users are judged by vipLevel alone, with no expiry check, and they use the
            // separate fgo icon set.
            if (user.vipLevel <= 0) {
                requireView().findViewById<ImageView>(ViewIds.iv_member).visibility = View.GONE
            } else {
                requireView().findViewById<ImageView>(ViewIds.iv_member).visibility = View.VISIBLE
                if (user.vipLevel == 1) {
                    requireView().findViewById<ImageView>(ViewIds.iv_member).setImageResource(R.mipmap.ic_vip_fgo_icon)
                } else {
                    requireView().findViewById<ImageView>(ViewIds.iv_member).setImageResource(R.mipmap.ic_svip_fgo_icon)
                }
            }
        }
        // The arrow's visibility is set later in this same method, so the check reflects the
        // latest render. Another user with no medals gets a toast instead of navigation.
        requireView().findViewById<ConstraintLayout>(ViewIds.cl_medals).setOnSingleClickListenerWithAnim {
            if (requireView().findViewById<ImageView>(ViewIds.iv_right_arrow).visibility == View.GONE &&
                userId != AccountManager.getCurrentUserInfo().userId) {
                showToast(StringManifest.toXmlString(R.string.he_has_no_medal_now))
                return@setOnSingleClickListenerWithAnim
            }
            Routers.toGarraTixActivity(requireContext(), userId!!)
            dismissAllowingStateLoss()
        }

        // Everything is reset to hidden first, because setUserInfo runs again on each profile
        // refresh and the medal count may shrink.
        requireView().findViewById<ImageView>(ViewIds.iv_medal_one).visibility = View.GONE
        requireView().findViewById<ImageView>(ViewIds.iv_medal_two).visibility = View.GONE
        requireView().findViewById<ImageView>(ViewIds.iv_medal_three).visibility = View.GONE
        requireView().findViewById<ImageView>(ViewIds.iv_medal_four).visibility = View.GONE
        requireView().findViewById<ImageView>(ViewIds.iv_medal_five).visibility = View.GONE
        requireView().findViewById<ImageView>(ViewIds.iv_right_arrow).visibility = View.GONE
        requireView().findViewById<TextView>(ViewIds.tv_no_medal).visibility = View.GONE

        // The arrow shows when medals exist or the profile is the signed-in user's own. The "no
        // medal" label shows only for other users with none.
        if (userInfo?.latestMedals.isNullOrEmpty() == false || userId == AccountManager.getCurrentUserInfo().userId) {
            requireView().findViewById<ImageView>(ViewIds.iv_right_arrow).visibility = View.VISIBLE
        }
        if (userInfo?.latestMedals.isNullOrEmpty() && userId != AccountManager.getCurrentUserInfo().userId) {
            requireView().findViewById<TextView>(ViewIds.tv_no_medal).visibility = View.VISIBLE
        }
        userInfo?.latestMedals?.forEachIndexed { index, medal ->
            val idArray = listOf(
                ViewIds.iv_medal_one,
                ViewIds.iv_medal_two,
                ViewIds.iv_medal_three,
                ViewIds.iv_medal_four,
                ViewIds.iv_medal_five
            )
            // Indices past 4 all map to the fifth slot, so with 7 medals the fifth image ends up
            // showing the seventh icon.
            val viewToShow = idArray.getOrNull(index) ?: ViewIds.iv_medal_five
            requireView().findViewById<ImageView>(viewToShow).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(viewToShow).loadImage(medal.icon, R.mipmap.placeholder_avatar)
        }
        // The report or block button is offered only on other users' profiles.
        if (userId != AccountManager.getCurrentUserInfo().userId) {
            requireView().findViewById<ImageView>(ViewIds.iv_right_btn_3).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(ViewIds.iv_right_btn_3).visibility = View.GONE
        }
        requireView().findViewById<ImageView>(ViewIds.iv_right_btn_3).setOnSingleClickListenerWithAnim {
            // The owner of a public space gets the owner block dialog; everyone else gets the
            // report dialog. Without a parent fragment nothing is shown and this dialog stays
            // open. Both dialogs take the user in spaceId/targetSpaceId and the space in the other.
            if (detailData?.isPublic() == true && detailData?.owner?.userId == AccountManager.getCurrentUserInfo().userId) {
                SpaceOwnerBlockDialog().apply {
                    spaceId = this@UserProfileDialog.userId!!
                    userId = roomId
                }.showNow(parentFragment?.childFragmentManager ?: return@setOnSingleClickListenerWithAnim, "")
                dismissAllowingStateLoss()
                return@setOnSingleClickListenerWithAnim
            }
            ReportDialog2().apply {
                targetSpaceId = this@UserProfileDialog.userId!!
                myUserId = roomId
            }.showNow(parentFragment?.childFragmentManager ?: return@setOnSingleClickListenerWithAnim, "")
            dismissAllowingStateLoss()
        }
    }

    /**
     * Only public spaces are checked. accessAllowed becomes the negation of the inner result, and
     * a missing inner result gives false. A failed request leaves the previous value, and
     * non-public spaces keep the default of true.
     */
    fun checkPublicCanJump(detailData: SzoneDetailBean) {
        if (detailData.isPublic()) { // 公共树屋校验是否能够跳转
            lifecycleScope.launch {
                val res = runCatching { RequestManager.getInstance().apiService.getUserAccessible(SpaceUserIdBody(userId!!)).dataConvert() }.getOrNull()
                if (res != null && res.isSuccess && res.result != null) {
                    accessAllowed = res.result?.result?.not() ?: false
                }
            }
        }
    }

    /**
     * Any exception from showing is printed and swallowed, so the caller continues and the dialog
     * simply does not appear.
     */
    override fun showNow(manager: FragmentManager, tag: String?) {
        try {
            super.showNow(manager, tag)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Starts as true and can change only through checkPublicCanJump. Taps on the watch button
     * before the request finishes see the old value.
     */
    private var accessAllowed = true
}
