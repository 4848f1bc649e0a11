/*
 * Shows the signed-in user's own page: a list of entry groups with a membership header and a
 * version footer, plus avatar, coin and point widgets. onViewReady creates two view models,
 * subscribes to their LiveData and to several event-bus keys, builds the list, then requests the
 * entry list. A bound list, whether from the server or from the local cache on an empty or failed
 * result, triggers the notification-group and challenge-status requests. The group result sets the
 * shared red-dot count, and the status result writes hint text into the item coded "punch_in".
 * Profile results update the account store and the header, and setPageVisible refreshes status,
 * coins and points each time the page shows, with the group request limited by the time of the
 * last successful one.
 */
package app.lock.screen

import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.DevConfig
import app.discovery.PageVisibleAware
import app.home.viewmodel.NotificationViewModel
import f.j0.a.h.b0.finding.FindingCacheReader
import f.j0.a.h.b0.finding.FindingTotalAdapter
import app.profile.viewmodel.UserProfileViewModel
import app.ui.base.BaseFragment
import com.google.android.material.imageview.ShapeableImageView
import com.google.gson.Gson
import com.pelroza.space.R
import com.valtemex.melody.MainApplication
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.account.AccountChangeListener
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.account.UserInfo
import com.valtemex.melody.api.restapi.model.finding.FindList
import com.valtemex.melody.api.restapi.model.finding.FindingListBean
import com.valtemex.melody.ui.user.RedDotManager
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.TimeUtils
import com.valtemex.melody.utils.extension.append
import com.valtemex.melody.utils.extension.appendTypeface
import com.valtemex.melody.utils.extension.beginAppend
import com.valtemex.melody.utils.extension.get
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.weiget.ui.user.UserCoinView
import com.valtemex.melody.weiget.ui.user.UserPointView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Most view-bound state is rebuilt by onViewReady for each new view; headerView is built only
 * while it is null, which is why onDestroyView clears it.
 */
class UserFindingFragment : BaseFragment(), PageVisibleAware {
    /**
     * The interval is in milliseconds, because setPageVisible compares it with a difference of
     * System.currentTimeMillis values. For example, with the last success at 1,000,000 and the
     * page shown at 1,200,000, the gap is 200,000, which is not above 300,000, so no group request
     * is made.
     */
    companion object {
        // minimum interval between notification group refreshes when the page becomes visible
        const val GROUPS_REFRESH_INTERVAL = 300000L
    }

    /**
     * Scoped to this fragment by initViewModels and null until then, so every use goes through ?.
     * and quietly does nothing before onViewReady.
     */
    private var findingViewModel: UserProfileViewModel? = null
    private var notificationViewModel: NotificationViewModel? = null
    /**
     * Filled from the account store or the one-shot listener, then overwritten by each bound
     * profile; the listener stores 0 when it receives a null user.
     */
    private var userId:Long = 0
    /**
     * The last profile passed to bindUserInfo. While it is null, setPageVisible asks for the
     * profile again on every show.
     */
    private var userInfo: UserInfo? = null
    /**
     * Wraps the inflated membership layout. A non-null value means it is already in the adapter's
     * header, so bindUserInfo does not add it twice.
     */
    private var headerView: FrameLayout? = null
    private var footerView :FrameLayout? = null

    /**
     * Created in initRecyclerView. The header and footer are attached to it, and the red-dot and
     * hint updaters change its data items in place and then notify.
     */
    var adapter:FindingTotalAdapter? = null
    /**
     * Starts at 0, so the first visible call always passes the interval check and requests groups.
     */
    private var lastRedDotRefreshTime = 0L

    override fun getLayoutId(): Int {
        return R.layout.fragment_user_finding
    }

    override fun getPageName(): String {
        return "UserFindingFragment"
    }

    /**
     * The order matters: observers need the view models, and initFooterView adds the footer
     * through adapter?., so it must run after initRecyclerView or the footer is silently dropped.
     * The list request comes last, after every observer is registered.
     */
    override fun onViewReady(savedInstanceState: Bundle?) {
        // When account info is not there yet, a listener takes the id from the first account
        // change and then unregisters itself, so it fires only once.
        if (AccountManager.hasInfo()) {
            setUserIdFromAccount(AccountManager.getCurrentUserInfo().userId.toLong())
        } else {
            AccountManager.addListener(object : AccountChangeListener{
                override fun onAccountChange(userInfo: UserInfo?) {
                    setUserIdFromAccount(userInfo?.userId ?: 0L)
                    AccountManager.removeListener(this)
                }
            })
        }
        initViewModels()
        observeLiveData()
        registerEventBus()
        initRecyclerView()
        initFooterView()
        findingViewModel?.getFindList()
    }

    /**
     * Refreshes the coin and point widgets on every resume, as setPageVisible also does. The ?.
     * skips this when there is no view.
     */
    override fun onResume() {
        super.onResume()
        view?.findViewById<UserCoinView>(ViewIds.ucv)?.updateCoin()
        view?.findViewById<UserPointView>(ViewIds.upv)?.showPoints(null)
    }

    /**
     * Clearing the header forces bindUserInfo to build a new one and add it to the adapter created
     * for the next view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        headerView = null
    }

    private fun observeLiveData() {
        // Only a success with a non-null result is stored and bound. A failure, or a success with
        // a null result, shows the result's exception as an error toast.
        findingViewModel?.getUserInfoResult()?.observe(viewLifecycleOwner) { result ->
            if (result.isSuccess && result.result != null) {
                result.result?.let {
                    runCatching {

                        // Wrapped in runCatching, so a failure to store the profile does not stop
                        // the header from being bound.
                        AccountManager.setCurrentUserInfo(it)
                    }
                    applyUserInfo(it)
                }
            } else {
                showErrorToast(result.exception)
            }
        }

        // There are three outcomes: a non-empty list is bound, while a null or empty list and a
        // failed result both fall back to the local cache.
        findingViewModel?.getFindListResult()?.observe(viewLifecycleOwner) { bean ->
            if (bean.isSuccess && bean.result != null) {
                val result = bean.result
                val list = result?.list
                if (list.isNullOrEmpty()) {
                    onFindListEmpty()
                } else {
                    applyFindingList(list)
                }
            } else {
                onFindListFailed()
            }
        }

        // The unread counts of all groups are summed; for example, groups with 2, 0 and 5 unread
        // publish 7, and a null groups list publishes 0. The timestamp is set only on success, so
        // after a failure the next page show asks again.
        notificationViewModel?.groupLiveData?.observe(viewLifecycleOwner) { result ->
            if (result?.result != null && result.isSuccess) {
                setRedDotRefreshTime(System.currentTimeMillis())
                TrendLog.d("red_dot", "get getGroups call back--->")
                val groupBean = result.result
                if (groupBean != null) {
                    var num = 0
                    groupBean.groups?.forEach {
                        num += it.unreadNum
                    }
                    TrendLog.d("red_dot", "groups:unread number=$num")
                    RedDotManager.getInstance().setRedDotCountAndNotify(num)
                }
            }
        }

        // The status picks the hint. 0 gives the join text with no colour; 1 compares finished
        // tasks with the total; 2 gives the success text in grey; 3 gives the failed text in pink.
        // Any other status leaves an empty message and colour 0, which updatePunchInHint treats as
        // "leave unchanged".
        findingViewModel?.getTsfStatusResult()?.observe(viewLifecycleOwner) {
            if (it.isSuccess && it.result != null) {
                it.result?.let { bean->
                var msgA = ""
                var tsfColor = 0
                if (bean.status == 0) {
                    msgA = StringManifest.toXmlString(R.string.join_challenge_now)
                } else if (bean.status == 1) {
                    val todayFinished = bean.todayFinishedTaskNum
                    val todayUnFinished = bean.todayTotalTaskNum
                    // todayUnFinished holds the total task count. With 3 of 5 done, the
                    // not-finished text gets 3 and 5 and is shown in pink; 5 of 5, or 0 of 0,
                    // counts as finished and is shown in grey.
                    if (todayFinished >= todayUnFinished) {
                        msgA = StringManifest.toXmlString(R.string.today_has_finished)
                        tsfColor = resources.getColor(R.color.text_color_9699a1)
                    } else {
                        msgA = StringManifest.toXmlString(R.string.today_not_finished,todayFinished,todayUnFinished)
                        tsfColor = resources.getColor(R.color.red_dot_ff4b87)
                    }
                } else if (bean.status == 2) {
                    msgA = StringManifest.toXmlString(R.string.task_is_success)
                    tsfColor = resources.getColor(R.color.text_color_9699a1)
                } else if (bean.status == 3) {
                    msgA = StringManifest.toXmlString(R.string.task_is_failed)
                    tsfColor = resources.getColor(R.color.red_dot_ff4b87)
                }
                applyPunchInHint(msgA,tsfColor)

              }
            } else {
                showErrorToast(it.exception)
            }
        }
    }

    /**
     * Only the visible case acts. The status, coins and points refresh on every show, groups are
     * requested only after the interval, and the profile is requested only while none has been
     * bound.
     */
    override fun setPageVisible(isVisible: Boolean) {
        if (isVisible) {
            if (System.currentTimeMillis() - lastRedDotRefreshTime > GROUPS_REFRESH_INTERVAL) {
                notificationViewModel?.getGroups()
            }
            findingViewModel?.getTsfLiteData()
            view?.findViewById<UserCoinView>(ViewIds.ucv)?.updateCoin()
            //刷新点数
            view?.findViewById<UserPointView>(ViewIds.upv)?.showPoints(null)
            if (userInfo == null) {
                reloadUserData()
            }
        }
    }

    /**
     * All observers are bound to viewLifecycleOwner, so they stop with the view. Three keys reload
     * the profile, one re-applies the stored red-dot count, one fetches groups and one marks the
     * app-update item.
     */
    private fun registerEventBus() {
        //个人资料或会员信息更新后
        LiveEventBus.get().with("refresh_user_profile").observe(viewLifecycleOwner) {
            runCatching {
                reloadUserData()
            }
        }

        LiveEventBus.get().with("ON_USER_SUB_SZONE").observe(viewLifecycleOwner) {
            runCatching {
                reloadUserData()
            }
        }

        LiveEventBus.get().with("KEY_REFRESH_USER_DATA").observe(viewLifecycleOwner) {
            // Uses the count that the group observer last stored in RedDotManager.
            updateNotificationRedDot(RedDotManager.getInstance().redDotCount)
        }
        LiveEventBus.get().with("KEY_CMD_RED_DOT_COMING").observe(viewLifecycleOwner) {
            TrendLog.d("red_dot", "call getGroups from live data")
            // This bypasses GROUPS_REFRESH_INTERVAL; a successful result then resets the throttle
            // timestamp.
            notificationViewModel?.getGroups()
        }
        LiveEventBus.get().with("KEY_SHOW_RED_DOT").observe(viewLifecycleOwner) {
            // 有新版本提示红点
            runCatching {
                updateAppUpdateRedDot(true)
            }
        }

        LiveEventBus.get().with("ON_AI_POINT_CHANGED").observe(viewLifecycleOwner) {
            runCatching { reloadUserData() }
        }
    }

    /**
     * Empty and failed list results take the same path and read the cached list.
     */
    private fun onFindListEmpty() {
        loadLocalDataOnEmpty()
    }

    private fun onFindListFailed() {
        loadLocalDataOnFailure()
    }

    private fun applyPunchInHint(msg: String?, color: Int) {
        updatePunchInHint(msg, color)
    }

    private fun applyFindingList(list: List<FindingListBean>?) {
        bindFindingList(list)
    }

    private fun applyUserInfo(userInfo: UserInfo) {
        bindUserInfo(userInfo)
    }

    private fun setRedDotRefreshTime(time:Long) {
        lastRedDotRefreshTime = time
    }

    private fun setUserIdFromAccount(id: Long) {
        userId = id
    }


    /**
     * ViewModelProvider(this) scopes both view models to the fragment instance, so they outlive
     * view recreation within it.
     */
    private fun initViewModels() {
        findingViewModel = ViewModelProvider(this).get(UserProfileViewModel::class.java)
        notificationViewModel = ViewModelProvider(this).get(NotificationViewModel::class.java)
    }

    private fun loadLocalDataOnEmpty(){
        loadLocalData()
    }

    private fun loadLocalDataOnFailure(){
        loadLocalData()
    }

    private fun refreshViewModelData() {
        findingViewModel?.getTsfLiteData()
    }

    /**
     * The result arrives through the getUserInfoResult observer, which stores the profile and
     * calls bindUserInfo.
     */
    private fun reloadUserData() {
        findingViewModel?.requestUserProfile(null)
    }

    /**
     * Returns early when the fragment is not attached, because requireView and requireContext
     * below would throw. The header is created and added to the adapter only once per fragment
     * view; later calls only rebind it.
     */
    private fun bindUserInfo(itemData: UserInfo) {
        if (isDetached || !isAdded) return
        // Setting this stops setPageVisible from asking for the profile again.
        userInfo = itemData
        userId = itemData.userId.toLong()
        requireView().findViewById<ImageView>(ViewIds.iv_avatar).loadAvatar(itemData.avatar)
        requireView().findViewById<UserCoinView>(ViewIds.ucv).showCoin(itemData.account?.coin?:0L)
        requireView().findViewById<UserPointView>(ViewIds.upv).showPoints(itemData.aiPoint)
        // The click listener is replaced on every bind, and a tap opens the space chooser with no
        // argument.
        requireView().findViewById<ImageView>(ViewIds.iv_avatar).setOnSingleClickListener {
            Routers.toSpaceChoose(requireContext(), null)
        }
        if (headerView == null) {
            headerView = FrameLayout(requireContext())
            headerView?.addView(
                LayoutInflater.from(context).inflate(R.layout.layout_user_self_vip,
                    null
                )
            )
            adapter?.addHeaderView(headerView)
        }
        // The VIP binding runs 200 ms later on the header's message queue. runCatching swallows
        // any exception, such as requireView throwing if the view is gone by then.
        headerView?.postDelayed({
            runCatching {
                bindVipState(itemData)
            }
        }, 200)
    }

    /**
     * The level is read as vip?.level ?: 0, so a null vip counts as non-member and the later vip!!
     * uses are reached only with a non-null vip. Level 1 splits into active and expired; any other
     * non-zero level takes the top-tier branch.
     */
    private fun bindVipState(info: UserInfo) {
        if (headerView == null) {
           return
        }
        val root = requireView()
        // In night mode only the background is dimmed, to 0.6; the button stays fully opaque in
        // both modes.
        if (CommonUtil.isNightMode()) {
            root.findViewById<ShapeableImageView>(ViewIds.iv_vip_back)?.alpha = 0.6f
            root.findViewById<TextView>(ViewIds.tv_vip_btn)?.alpha = 1f
        } else {
            root.findViewById<ShapeableImageView>(ViewIds.iv_vip_back)?.alpha = 1f
            root.findViewById<TextView>(ViewIds.tv_vip_btn)?.alpha = 1f
        }
        if ((info.vip?.level ?: 0) == 0) {
            //普通会员
            root.findViewById<ShapeableImageView>(ViewIds.iv_vip_back).setImageResource(R.mipmap.ic_tag_bg_no_vip)
            root.findViewById<ImageView>(ViewIds.iv_vip_tag).isVisible = false
            root.findViewById<TextView>(ViewIds.tv_function_buy).isVisible = false
            root.findViewById<TextView>(ViewIds.tv_vip_state).text = StringManifest.toXmlString(R.string.open_sloth_vip)
            // A non-empty personalVipAd from the global config replaces the default description
            // text.
            val config = MainApplication.getApplicationInstance().loadGlobalConfig()
            if (config?.personalVipAd.isNullOrEmpty()) {
                root.findViewById<TextView>(ViewIds.tv_vip_desc).text = StringManifest.toXmlString(R.string.limit_to_vip)
            } else {
                root.findViewById<TextView>(ViewIds.tv_vip_desc).text = config?.personalVipAd.toString()
            }
            root.findViewById<TextView>(ViewIds.tv_vip_btn).text = StringManifest.toXmlString(R.string.buy_member_now)
            root.findViewById<TextView>(ViewIds.tv_vip_state).setTextColor(headerView!!.resources.getColor(R.color.text_normal_221f30_80_alpha))
            root.findViewById<TextView>(ViewIds.tv_vip_desc).setTextColor(headerView!!.resources.getColor(R.color.text_normal_221f30_80_alpha))
            root.findViewById<TextView>(ViewIds.tv_vip_btn).setTextColor(headerView!!.resources.getColor(R.color.text_normal_221f30))
            root.findViewById<TextView>(ViewIds.tv_function_buy).setTextColor(headerView!!.resources.getColor(R.color.white_60alpha))
        } else if ((info.vip?.level ?: 0) == 1) {
            if (!info.vip!!.expired) {
                //尊享会员
                root.findViewById<ShapeableImageView>(ViewIds.iv_vip_back).setImageResource(R.mipmap.ic_tag_bg_vip)
                root.findViewById<ImageView>(ViewIds.iv_vip_tag).isVisible = true
                root.findViewById<ImageView>(ViewIds.iv_vip_tag).setImageResource(R.mipmap.ic_vip_fgo_icon)
                root.findViewById<TextView>(ViewIds.tv_vip_state).text = StringManifest.toXmlString(R.string.sloth_vip)
                root.findViewById<ImageView>(ViewIds.iv_vip_desc).visibility = View.GONE
                // Seven or fewer remaining days counts as ending soon and shows the red tips icon.
                // For example, 3 gives the lead-in text, a bold "3" and the closing text, while 0
                // gives the ends-today text.
                if (info.vip!!.remainedDays <= 7) {
                    if (info.vip!!.remainedDays != 0) {
                        root.findViewById<TextView>(ViewIds.tv_vip_desc).text =
                            StringManifest.toXmlString(R.string.member_will_).beginAppend().appendTypeface(info.vip!!.remainedDays.toString(), Typeface.BOLD).append(StringManifest.toXmlString(R.string.days_till_finish)).get()
                    } else {
                        root.findViewById<TextView>(ViewIds.tv_vip_desc).text = StringManifest.toXmlString(R.string.member_till_today)
                    }
                    root.findViewById<ImageView>(ViewIds.iv_vip_desc).visibility = View.VISIBLE
                    root.findViewById<ImageView>(ViewIds.iv_vip_desc).setImageResource(R.mipmap.ic_red_tips)
                } else {
                    // With more than seven days left, the description shows the effective days and
                    // the expiry date, or only the date when the effective days are 0 or fewer. A
                    // null expiry time is formatted as 0.
                    if (info.vip!!.effectiveDays <= 0) {
                        root.findViewById<TextView>(ViewIds.tv_vip_desc).text = StringManifest.toXmlString(R.string.have_been_x_days_member_just_date,TimeUtils.formatDateTime(info.vip?.expireTime ?: 0L))
                    } else {
                        root.findViewById<TextView>(ViewIds.tv_vip_desc).text = StringManifest.toXmlString(R.string.have_been_x_days_member,info.vip!!.effectiveDays,TimeUtils.formatDateTime(info.vip?.expireTime ?: 0L))
                    }
                }
                root.findViewById<TextView>(ViewIds.tv_vip_btn).text = StringManifest.toXmlString(R.string.more_pay_has_gift)
                root.findViewById<TextView>(ViewIds.tv_vip_state).setTextColor(headerView!!.resources.getColor(R.color.white))
                root.findViewById<TextView>(ViewIds.tv_vip_desc).setTextColor(headerView!!.resources.getColor(R.color.white_80alpha))
                root.findViewById<TextView>(ViewIds.tv_vip_btn).setTextColor(headerView!!.resources.getColor(R.color.member_btn_tv_color))
                root.findViewById<TextView>(ViewIds.tv_function_buy).setTextColor(headerView!!.resources.getColor(R.color.white_60alpha))
            } else {
                //过期VIP
                root.findViewById<ShapeableImageView>(ViewIds.iv_vip_back).setImageResource(R.mipmap.ic_tag_bg_no_vip)
                root.findViewById<ImageView>(ViewIds.iv_vip_tag).isVisible = true
                root.findViewById<ImageView>(ViewIds.iv_vip_tag).setImageResource(R.mipmap.ic_vip_none)
                root.findViewById<TextView>(ViewIds.tv_vip_state).text = StringManifest.toXmlString(R.string.vip_is_done)
                // 0 expired days shows the just-ended text; any other count is put into the
                // lost-privilege text.
                if (info.vip!!.expiredDays == 0) {
                    root.findViewById<TextView>(ViewIds.tv_vip_desc).text = StringManifest.toXmlString(R.string.member_is_over)
                } else {
                    root.findViewById<TextView>(ViewIds.tv_vip_desc).text = StringManifest.toXmlString(R.string.have_lost_privilege_for_n_days,info.vip!!.expiredDays)
                }
                root.findViewById<TextView>(ViewIds.tv_vip_btn).text = StringManifest.toXmlString(R.string.soon_pay_more)
                root.findViewById<TextView>(ViewIds.tv_vip_state).setTextColor(headerView!!.resources.getColor(R.color.text_normal_221f30))
                root.findViewById<TextView>(ViewIds.tv_vip_desc).setTextColor(headerView!!.resources.getColor(R.color.text_normal_221f30_80_alpha))
                root.findViewById<TextView>(ViewIds.tv_vip_btn).setTextColor(headerView!!.resources.getColor(R.color.text_normal_221f30))
                root.findViewById<TextView>(ViewIds.tv_function_buy).setTextColor(headerView!!.resources.getColor(R.color.white_60alpha))
            }
        } else {
            // The top tier reuses the level-1 rules for days and dates, but the day count is
            // appended without bold, and the texts use the gold colour.
            if (info.vip?.expired != true) {
                //大尊享会员
                root.findViewById<ShapeableImageView>(ViewIds.iv_vip_back).setImageResource(R.mipmap.ic_tag_bg_svip)
                root.findViewById<ImageView>(ViewIds.iv_vip_tag).setImageResource(R.mipmap.ic_svip_fgo_icon)
                root.findViewById<ImageView>(ViewIds.iv_vip_tag).isVisible = true
                root.findViewById<ImageView>(ViewIds.iv_vip_desc).isVisible = false
                root.findViewById<TextView>(ViewIds.tv_vip_state).text = StringManifest.toXmlString(R.string.sloth_svip)
                if (info.vip!!.remainedDays <= 7) {
                    if (info.vip!!.remainedDays != 0) {
                        root.findViewById<TextView>(ViewIds.tv_vip_desc).text = StringManifest.toXmlString(R.string.member_will_).beginAppend().append(info.vip!!.remainedDays.toString()).append(StringManifest.toXmlString(R.string.days_till_finish)).get()
                    } else {
                        root.findViewById<TextView>(ViewIds.tv_vip_desc).text = StringManifest.toXmlString(R.string.member_till_today)
                    }
                    root.findViewById<ImageView>(ViewIds.iv_vip_desc).isVisible = true
                    root.findViewById<ImageView>(ViewIds.iv_vip_desc).setImageResource(R.mipmap.ic_red_tips)
                } else {
                    if (info.vip!!.effectiveDays <= 0) {
                        root.findViewById<TextView>(ViewIds.tv_vip_desc).text = StringManifest.toXmlString(R.string.have_been_x_days_member_just_date,TimeUtils.formatDateTime(info.vip?.expireTime ?: 0L))
                    } else {
                        root.findViewById<TextView>(ViewIds.tv_vip_desc).text = StringManifest.toXmlString(R.string.have_been_x_days_member,info.vip!!.effectiveDays,TimeUtils.formatDateTime(info.vip?.expireTime ?: 0L))
                    }
                }
                root.findViewById<TextView>(ViewIds.tv_vip_btn).text = StringManifest.toXmlString(R.string.member_center)
                root.findViewById<TextView>(ViewIds.tv_vip_btn).setTextColor(headerView!!.resources.getColor(R.color.text_color_fcb809))
                root.findViewById<TextView>(ViewIds.tv_vip_desc).setTextColor(headerView!!.resources.getColor(R.color.text_color_fcb809))
                root.findViewById<TextView>(ViewIds.tv_vip_state).setTextColor(headerView!!.resources.getColor(R.color.text_color_fcb809))
                root.findViewById<TextView>(ViewIds.tv_function_buy).setTextColor(headerView!!.resources.getColor(R.color.white_60alpha))
           } else {
                //过期大会员
                root.findViewById<ShapeableImageView>(ViewIds.iv_vip_back).setImageResource(R.mipmap.ic_tag_bg_no_vip)
                root.findViewById<ImageView>(ViewIds.iv_vip_tag).isVisible = true
                root.findViewById<ImageView>(ViewIds.iv_vip_tag).setImageResource(R.mipmap.ic_svip_none)
                root.findViewById<TextView>(ViewIds.tv_vip_state).text = StringManifest.toXmlString(R.string.svip_is_done)
                if (info.vip!!.expiredDays == 0) {
                    root.findViewById<TextView>(ViewIds.tv_vip_desc).text = StringManifest.toXmlString(R.string.member_is_over)
                } else {
                    root.findViewById<TextView>(ViewIds.tv_vip_desc).text = StringManifest.toXmlString(R.string.have_lost_privilege_for_n_days,info.vip!!.expiredDays)
                }
                root.findViewById<TextView>(ViewIds.tv_vip_btn).text = StringManifest.toXmlString(R.string.soon_pay_more)
                root.findViewById<TextView>(ViewIds.tv_vip_state).setTextColor(headerView!!.resources.getColor(R.color.text_normal_221f30))
                root.findViewById<TextView>(ViewIds.tv_vip_desc).setTextColor(headerView!!.resources.getColor(R.color.text_normal_221f30_80_alpha))
                root.findViewById<TextView>(ViewIds.tv_vip_btn).setTextColor(headerView!!.resources.getColor(R.color.text_normal_221f30))
                root.findViewById<TextView>(ViewIds.tv_function_buy).setTextColor(headerView!!.resources.getColor(R.color.white_60alpha))
            }
        }
        // This runs after the level branches, so a positive purchasedNum shows the purchase line
        // even for non-members, where the branch had hidden it. A null or non-positive count hides
        // it.
        if ((info.privileges?.purchasedNum?:0) <= 0) {
            root.findViewById<TextView>(ViewIds.tv_function_buy).isVisible = false
        } else {
            root.findViewById<TextView>(ViewIds.tv_function_buy).isVisible = true
            root.findViewById<TextView>(ViewIds.tv_function_buy).text = StringManifest.toXmlString(R.string.have_buy_n_levels_for_sloth,info.privileges!!.purchasedNum)
        }

        // The tap reads vipLevelInfo from the account store at click time, not from info: 0 or
        // below opens the purchase page, and anything above opens the member center. The button
        // always opens the purchase page.
        root.findViewById<ConstraintLayout>(ViewIds.cl_vip).setOnSingleClickListener {
            if (AccountManager.getCurrentUserInfo().vipLevelInfo <= 0) {
                Routers.toMemberPage(requireContext(), 0)
            } else {
                Routers.toMemberCenterPage(requireContext())
            }
        }
        root.findViewById<TextView>(ViewIds.tv_vip_btn).setOnSingleClickListener {
            Routers.toMemberPage(requireContext(), 0)
        }

    }

    /**
     * The cache is read and parsed on an IO coroutine, and the list is bound on the main thread.
     * Read and parse errors are logged as "error", and bind errors as "error1"; in both cases the
     * list stays unchanged.
     */
    private fun loadLocalData() {
        CoroutineScope(Dispatchers.IO).launch {
            runCatching {
                val content = FindingCacheReader.readCache(requireContext())
                val bean = Gson().fromJson<FindList>(content,FindList::class.java)
                CoroutineScope(Dispatchers.Main).launch {
                    runCatching {
                        applyFindingList(bean.list)
                    }.onFailure {
                        TrendLog.e("settings","get list error1 -> "+it.message)
                    }
                }
            }.onFailure {
                TrendLog.e("settings","get list error -> "+it.message)
            }
        }
    }


    /**
     * Must run before the header and footer are added, since both go through the adapter created
     * here; the list scrolls vertically and is not reversed.
     */
    private fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(ViewIds.rv_items).layoutManager = LinearLayoutManager(requireContext(),LinearLayoutManager.VERTICAL,false)
        adapter = FindingTotalAdapter(requireContext())
        requireView().findViewById<RecyclerView>(ViewIds.rv_items).adapter = adapter
    }

    /**
     * Groups and status are requested after the new items are set, because their results change
     * items in the current adapter data. A hint that arrived before the list would have had no
     * punch_in item to land on.
     */
    private fun bindFindingList(list: List<FindingListBean>?) {
        adapter?.setNewData(list)
        TrendLog.d("red_dot", "call getGroups")
        notificationViewModel?.getGroups()
        refreshViewModelData()
    }

    /**
     * Sets the count on every item coded "notification" in every group and notifies once per
     * match; with no match, nothing is redrawn.
     */
    private fun updateNotificationRedDot(redDotNum:Int) {
        adapter?.data?.let {groups ->
            groups.forEach { group->
               group.items.forEach { child ->
                   if (child.code == "notification") {
                     child.redDotNum = redDotNum
                       adapter?.notifyDataSetChanged()
                   }
                }
            }
        }
    }

    /**
     * 更新签到提示
     * */
    private fun updatePunchInHint(msg: String?, tsfColor: Int) {
        // Only the first group holding a "punch_in" item is changed. An empty message keeps the
        // old text and colour 0 keeps the old colour, and the adapter is notified even when
        // nothing matched.
        adapter?.data?.let {groups ->
            for (group in groups) {
                val child = group.items?.find { child -> child.code == "punch_in" } ?: continue
                if (!msg.isNullOrEmpty()) {
                    child.hintText = msg
                }
                if (tsfColor !=0) {
                    child.hintColor = tsfColor
                }
                break
            }
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Uses the same first-match search for "app_update". It is called only with true here, so the
     * item's red dot is set and never cleared by this class.
     */
    private fun updateAppUpdateRedDot(show:Boolean) {
        adapter?.data?.let {groups ->
            for (group in groups) {
                val child = group.items?.find { child -> child.code == "app_update" } ?: continue
                child.hasRedDot = show
                break
            }
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * The footer is rebuilt and added for every new view. The version text fills the format string
     * with fixed values.
     */
    private fun initFooterView(){
        footerView = FrameLayout(requireContext())
        footerView?.addView(
            LayoutInflater.from(requireContext()).inflate(R.layout.layout_user_self_footer,
                null
            )
        )
        adapter?.addFooterView(footerView)

        footerView?.let {
            it.findViewById<TextView>(ViewIds.tv_version).text = it.resources.getString(R.string.version_and_code,"3.4.4","71")
            it.findViewById<ImageView>(ViewIds.iv_logo).setOnSingleClickListener {
                // Only in debug-service mode does a logo tap copy the current account token to the
                // clipboard; with no token the tap does nothing.
                if (DevConfig.isDebugService) {
                    val token = AccountManager.getToken() ?: return@setOnSingleClickListener
                    CommonUtil.copyToClipboard(requireContext(), token)
                }
            }
            // A tap and a long press both copy the version, the SDK level and the device brand,
            // then show a toast. The long press returns true, which consumes it so no click
            // follows.
            it.findViewById<TextView>(ViewIds.tv_version).setOnSingleClickListener {
                CommonUtil.copyToClipboard(requireContext(), it.resources.getString(R.string.version_and_code_and_tip,"3.4.4",Build.VERSION.SDK_INT.toString(),
                    Build.BRAND.toString()))
                showToast(R.string.copy_version_code_success)
            }
            it.findViewById<TextView>(ViewIds.tv_version).setOnLongClickListener {
                CommonUtil.copyToClipboard(requireContext(), it.resources.getString(R.string.version_and_code_and_tip,"3.4.4",Build.VERSION.SDK_INT.toString(),
                    Build.BRAND.toString()))
                showToast(R.string.copy_version_code_success)
                return@setOnLongClickListener true
            }
        }
    }
}
