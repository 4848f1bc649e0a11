/*
 * Runs the owner's own space page, built on SzoneFragment. It adds a bottom nav bar that swaps
 * places with the comment input bar, a picker for scheduling when a post is sent, a privacy scope
 * sheet, sort and filter controls on a fake action bar that mirror the header's, and guide
 * overlays. Space detail comes in three ways: from a JSON copy cached in KVPrefs at onInit,
 * through setDetailCallback, and from a refetch on the "refresh_home_data" event; a non-public
 * detail is written back to that cache. While the keyboard is up, the comment draft is saved to
 * KVPrefs every second, and onInit restores it. Most outside triggers arrive on LiveEventBus
 * channels that observeEvents registers once from onInit.
 */
package app.comment.input

import android.view.View
import app.share.space.PrivacyScopeDialog
import com.valtemex.melody.api.restapi.MutableRequestResultBuilder
import com.valtemex.melody.api.restapi.model.BannerListBean
import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.effective.android.panel.view.PanelSwitchLayout
import com.google.android.material.transition.platform.MaterialContainerTransformSharedElementCallback
import com.google.gson.Gson
import com.pelroza.space.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.model.CommentsBean
import com.valtemex.melody.api.restapi.model.FontListBean
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import com.valtemex.melody.ui.home.MainActivity
import com.valtemex.melody.ui.home.spaces.SpaceChooseActivity
import com.valtemex.melody.ui.user.RedDotManager
import com.valtemex.melody.utils.BitmapUtil
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.KeyboardUtils
import com.valtemex.melody.utils.TimeUtils
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.genColorWithAlpha
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.utils.vibrate.VibrateHelper
import com.valtemex.melody.weiget.MainActivityScrollViewPager
import com.valtemex.melody.weiget.loadingbutton.LoadingTextButton
import com.valtemex.melody.weiget.ui.detail.DetailColorBtn
import com.valtemex.melody.weiget.ui.detail.MentionEditText
import com.valtemex.melody.weiget.ui.detail.MoodBtn
import com.valtemex.melody.weiget.ui.detail.SortView
import app.api.AppConstants
import app.api.AppState
import app.api.DevConfig
import app.api.IntentKeys
import app.api.AppConstants.SortOrder
import app.api.AppConstants.PrivacyScope
import app.discovery.HomeGuideFragment
import app.discovery.HomeGuideFragment2
import app.discovery.HomeGuideWithCallbackFragment
import app.discovery.PageVisibleAware
import app.home.viewmodel.NotificationViewModel
import app.home.viewmodel.HomeViewModel
import app.dorsaren.silentzone.requests.SilentZoneViewModel
import app.login.privacy.PrivacyUpdateDialog
import app.ui.base.BaseActivity2
import app.ui.base.BaseFragment
import lib.time.picker.TimePicker
import lib.time.picker.data.PickerType
import java.text.SimpleDateFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

open class SzoneMeFragment : SzoneFragment(), PageVisibleAware {
    /**
     * Stateless no-op implementations of function types; as objects, a single instance is reused
     * wherever one is passed.
     */
    object EmptyViewListener : (View) -> Unit {
        override fun invoke(view: View) {}
    }
    object EmptyCallback : () -> Unit { override fun invoke() {} }
    object EmptyVoidCallback : () -> Unit { override fun invoke() {} }

    /**
     * Adapts a banner result to the (BannerListBean) -> Unit function shape; invoke just forwards
     * to onBannerLoaded.
     */
    class BannerLoadCallback(
        private val builder: MutableRequestResultBuilder<BannerListBean>,
        private val fragment: SzoneMeFragment,
    ) : (BannerListBean) -> Unit {
        /**
         * Only the first banner is used. A null or empty list leaves the header untouched. If the
         * header is not a SzoneMeHeader, the safe cast gives null and nothing happens. Any other
         * failure is swallowed by runCatching.
         */
        fun onBannerLoaded(it: BannerListBean) {
            runCatching {
                if ((it.list?.size ?: 0) > 0) {
                    (fragment.header as? SzoneMeHeader)?.setHomeActivityButton(it.list[0])
                }
            }
        }
        override fun invoke(p1: BannerListBean) = onBannerLoaded(p1)
    }

    /**
     * Handles a scope picked in a PrivacyScopeDialog. It closes the dialog, stores the picked
     * value in the fragment's requestCode, updates the privacy button to match, and then calls
     * dismissWithDefault on the fragment.
     */
    class DialogSelectionHandler(
        private val dialog: PrivacyScopeDialog,
        private val fragment: SzoneMeFragment,
    ) : (Int) -> Unit {
        override fun invoke(it: Int) {
            // dismissAllowingStateLoss closes the dialog without throwing even if the fragment's
            // state has already been saved.
            dialog.dismissAllowingStateLoss()
            fragment.requestCode = it

            fragment.updatePrivacyButton(it)

            fragment.dismissWithDefault()
        }
    }


    companion object {
        // Latest time a post can be scheduled for, counted from now
        val MAX_TIMING_MILLIS = 20L * 365 * 24 * 60 * 60 * 1000
        /**
         * 24 * 60 * 60 * 1000 = 86,400,000 ms. The leading L makes each product a Long, which
         * MAX_TIMING_MILLIS needs: its product of 630,720,000,000 would overflow Int.
         */
        val ONE_DAY_MILLIS = 24L * 60 * 60 * 1000
    }

    /**
     * Fragment-scoped view model created in initBannerObserver. onInit reads it right after that
     * call to seed the red dot, so it stays null until then.
     */
    private var spaceViewModel: NotificationViewModel? = null
    /**
     * The periodic draft-saving coroutine. onKeyboardShow starts it and onKeyboardHide stops it.
     */
    private var cacheJob: Job? = null
    /**
     * setPageVisible(true) sets this to false after the panel setup succeeds, and to true if any
     * step of that setup throws.
     */
    private var hasInitialized = false
    private var guideDialog: PrivacyUpdateDialog? = null
    /**
     * Guide overlays placed into fl_guide. onSaveInstanceState removes them and clears these
     * references, so they are not restored along with saved state.
     */
    private var firstGuideFragment: HomeGuideFragment? = null
    private var secondGuideFragment: HomeGuideFragment2? = null
    private var thirdGuideFragment: HomeGuideWithCallbackFragment? = null
    /**
     * The scheduled-send picker last built. showTimePicker dismisses it if it is still visible
     * before building a new one.
     */
    private var timePicker: TimePicker? = null
    /**
     * Period of the autosave loop in startCacheJob: one save every 1000 ms.
     */
    private val intervalMillis = 1000L
    private val gson = Gson()
    /**
     * Comes from the hasBottom argument and defaults to true. When false, the nav bar is hidden
     * and the comment bar stays shown. onResume, setBottomBarVisibility, onTopicContentChange and
     * hideCommentDialog then skip their bar-swapping logic.
     */
    private var showNav = true
    /**
     * Comes from the key_need_ob_red argument and defaults to true. When false, observeEvents
     * registers no red dot observer.
     */
    private var needObserveRedDot = true

    /**
     * Only in a MainActivity host is the detail published as the current space and the owner's
     * space list reloaded. The base handling runs afterwards in every host. After that the network
     * error overlay is hidden and the effect settings are saved.
     */
    override fun setDetailCallback(it: SzoneDetailBean) {
        if (activity is MainActivity) {
            AccountManager.setCurrentSpaceData(it)
            this.loadMySpaceList()
        }
        super.setDetailCallback(it)
        view?.findViewById<FrameLayout>(R.id.fl_net_error)?.visibility = View.GONE
        val clickEffect = it.setting?.clickEffect
        if (clickEffect != null) {
            // If setting or clickEffect is null, the write is skipped and the value already stored
            // under KEY_CLICK_ANIM is kept.
            KVPrefs.putInt("KEY_CLICK_ANIM", it.setting?.clickEffect!!)
        }
        val screenEffect = it.setting?.screenEffect
        if (screenEffect != null) {
            // Stores the screen effect's id, converted with toInt(), rather than the effect object
            // itself.
            KVPrefs.putInt("KEY_SCREEN_ANIM", it.setting?.screenEffect!!.id.toInt())
        }
    }

    /**
     * With a nav bar, the input panel is set up only when the main pager is on page 1. On any
     * other page, or when vp_main is missing and currentItem is null (null != 1), the comment
     * popup is dismissed and the method returns. Without a nav bar the panel is always set up.
     */
    override fun onResume() {
        super.onResume()
        if (showNav) {
            if (activity?.findViewById<ViewPager>(R.id.vp_main)?.currentItem != 1) {
                getCommentPopup()?.dismiss()
                return
            }
        }
        Log.e("keke", "onResume: 只有第一次进来的时候需要初始化")
        // Same order as in the iv_add handler and setPageVisible: show the panel, then initialise
        // it.
        showInputPanel()
        initInputPanel()
    }

    /**
     * Restores the comment popup once the view hierarchy's saved state has been applied.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        getCommentPopup()?.restore()
    }

    /**
     * Caches only non-public details as JSON. On the next onInit with handleCache on,
     * restoreCachedSpace reads this key back and shows the detail before any network result.
     */
    override fun loadPostsForDetail(detailData: SzoneDetailBean) {
        super.loadPostsForDetail(detailData)
        if (!detailData.isPublic) {
            KVPrefs.putString("KEY_MY_SPACE_CACHE_DATA", gson.toJson(detailData))
        }
    }

    override fun onInit(bundle: Bundle?) {
        // The view model is taken from the hosting activity, so it is shared with other fragments
        // of that activity. The cast throws if the host is not a BaseActivity2.
        setHomeViewModel(ViewModelProvider(requireContext() as BaseActivity2).get(HomeViewModel::class.java))
        // The draft is restored before super.onInit. Each widget lookup goes through view?, so a
        // widget not yet present is skipped, and runCatching swallows any failure.
        restoreCommentDraft()
        super.onInit(bundle)
        // Both flags default to true when the argument is missing or arguments itself is null.
        val handleCache = arguments?.getBoolean("KEY_HANDLE_CACHE", true) ?: true
        needObserveRedDot = arguments?.getBoolean("key_need_ob_red", true) ?: true
        Log.i("TAG", "argument = $arguments,handleCache = $handleCache")
        if (handleCache) {
            restoreCachedSpace()
        }
        initBannerObserver()
        observeEvents()
        // showNav is read only here, after the observers are registered. Until this line it holds
        // its initial value of true.
        showNav = arguments?.getBoolean(IntentKeys.hasBottom, true) ?: true
        if (!showNav) {
            requireView().findViewById<ConstraintLayout>(R.id.ll_nav).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.cl_comment).visibility = View.VISIBLE
        }
        view?.findViewById<View>(R.id.fake_post_action_bar)
            ?.findViewById<SortView>(R.id.sv_time_sort)?.visibility = View.VISIBLE
        // Seeds the red dot only in a MainActivity host. It shows false when spaceViewModel or its
        // value is absent.
        CoroutineScope(Dispatchers.Main).launch {
            if (activity is MainActivity) {
                RedDotManager.instance.showRedDot(spaceViewModel?.getHasNewNotification() ?: false)
            }
        }
        // Posted to the main looper, so the ad fetch and the user refresh run after the current
        // init pass has returned.
        Handler(Looper.getMainLooper()).post {
            refreshMainActivity()
        }
    }

    private fun initBannerObserver() {
        // spaceViewModel is created here as well as the banner request. onInit relies on that,
        // because it calls this method before it reads spaceViewModel.
        spaceViewModel = ViewModelProvider(this).get(NotificationViewModel::class.java)
        getHomeViewModel()?.bannerList?.observeState(this) {
            onSuccess { }
        }
        getHomeViewModel()?.getHomeBanner()
    }

    /**
     * Opens SpaceChooseActivity with the space list as JSON and a scene transition from this
     * fragment's root view, whose transitionName is set in initViews. The context cast throws
     * unless the host is a BaseActivity2; showMultiSpaceButton checks for that before calling.
     */
    private fun routeToMultiSpace(list: List<SzoneDetailBean>) {
        (getContext() as BaseActivity2).setExitSharedElementCallback(MaterialContainerTransformSharedElementCallback())
        // With the overlay off, shared elements are drawn inside their own view hierarchy during
        // the transition instead of on top of the window.
        activity?.window?.setSharedElementsUseOverlay(false)
        (activity as? MainActivity)?.findViewById<MainActivityScrollViewPager>(R.id.vp_main)
            ?.setBackgroundColor(resources.getColor(R.color.background_gray_f6f7f9))
        getContext()?.let { ctx ->
            val intent = Intent(getContext(), SpaceChooseActivity::class.java).apply {
                putExtra(IntentKeys.dataDetail, Gson().toJson(list))
                putExtra(IntentKeys.chooseSpaceAnim, true)
            }
            ctx.startActivity(
                intent,
                ActivityOptions.makeSceneTransitionAnimation(
                    getContext() as Activity,
                    view,
                    AppConstants.TRANSITION_NAME
                ).toBundle()
            )
        }
        // This Main-dispatcher coroutine is not tied to the fragment's lifecycle. After 500 ms it
        // resets the pager background from the fixed gray set above back to mainColor, if the
        // activity is still a MainActivity.
        CoroutineScope(Dispatchers.Main).launch {
            kotlinx.coroutines.delay(500)
            (activity as? MainActivity)?.findViewById<MainActivityScrollViewPager>(R.id.vp_main)
                ?.setBackgroundColor(mainColor)
        }
    }

    /**
     * Only a MainActivity host fetches an ad and refreshes its user view model. runCatching covers
     * requireContext throwing once the fragment is detached.
     */
    private fun refreshMainActivity() {
        runCatching {
            val ctx = requireContext()
            if (ctx is MainActivity) {
                ctx.fetchAd()
                ctx.refreshUserViewModel()
            }
        }
    }

    /**
     * Forces a new layout pass of the panel switch layout. scheduleLayoutPanel calls it after a
     * 300 ms delay.
     */
    private fun requestPanelLayout() {
        runCatching {
            val panelLayout = view?.findViewById<PanelSwitchLayout>(R.id.psl)
            panelLayout?.requestLayout()
        }
    }

    /**
     * Leaves everything as it is while the comment popup is showing. Otherwise it hides the reply
     * input only when a reply is in progress.
     */
    fun ensureCommentDialogHidden() {
        val popup = getCommentPopup()
        if (popup != null) {
            if (popup.isShowing()) {
                return
            }
        }
        if (isReplying()) {
            hideCommentDialog()
        }
    }

    /**
     * Writes an empty string. restoreCommentDraft skips empty values, so nothing is restored
     * afterwards.
     */
    private fun clearCachedInput() {
        KVPrefs.putString("KEY_SPACE_CACHE_INPUT_DATA", "")
    }

    override fun initViews() {
        super.initViews()
        // This transition name links the fragment's root view to the scene transition started in
        // routeToMultiSpace.
        view?.transitionName = AppConstants.TRANSITION_NAME
        requireView().findViewById<ConstraintLayout>(R.id.ll_nav).setOnSingleClickListener {}

        // In a MainActivity host, moves the main pager to page 0 with a 300 ms scroll duration. In
        // every host the red dot is cleared.
        requireView().findViewById<ImageView>(R.id.iv_user).setOnSingleClickListener {
            val ctx = requireContext()
            if (ctx is MainActivity) {
                ctx.findViewById<MainActivityScrollViewPager>(R.id.vp_main).setCurrentItem(0)
                ctx.getNavigator()?.setScrollDuration(300)
            }
            RedDotManager.instance.showRedDot(false)
        }

        // Starts a fresh comment: clears the reply state, focuses the input and opens the
        // keyboard. It then calls onKeyboardShow directly, which starts the draft autosave,
        // instead of waiting for the keyboard callback. With no context, the handler returns
        // before the keyboard step.
        requireView().findViewById<ImageView>(R.id.iv_add).setOnSingleClickListener {
            resetCommentState()
            view?.findViewById<MentionEditText>(R.id.eet_comment)?.requestFocus()
            KeyboardUtils.showKeyBoard(
                getContext() ?: return@setOnSingleClickListener,
                view?.findViewById<MentionEditText>(R.id.eet_comment)
            )
            onKeyboardShow()
            showInputPanel()
            initInputPanel()
        }

        // Moves the main pager to page 2, and only inside a MainActivity host.
        requireView().findViewById<ImageView>(R.id.iv_world).setOnSingleClickListener {
            val ctx = requireContext()
            if (ctx is MainActivity) {
                ctx.findViewById<MainActivityScrollViewPager>(R.id.vp_main).setCurrentItem(2)
                ctx.getNavigator()?.setScrollDuration(300)
            }
        }

        requireView().findViewById<FrameLayout>(R.id.fl_btn_timing).setOnSingleClickListener {
            showTimePicker()
        }

        // The privacy button starts out labelled as open; onContentEdited later resets it to this
        // same label.
        requireView().findViewById<MoodBtn>(R.id.iv_btn_privacy)
            .setMoodText(getString(R.string.privacy_open), R.mipmap.ic_open_lock)
        requireView().findViewById<FrameLayout>(R.id.fl_btn_privacy)
            .setOnSingleClickListener { showPrivacySheet() }
    }

    /**
     * requireContext throws if the fragment is not attached, so only call this while it is.
     */
    fun isInMainActivity(): Boolean {
        return if (requireContext() is MainActivity) {
            true
        } else false
    }

    /**
     * Builds the SzoneMeHeader lazily on the first call and wires its callbacks and the fake
     * action bar's controls. The callbacks after the if block, and the optional initial time, are
     * applied on every call, so a repeated call just reassigns them to the same actions.
     */
    override fun getHeaderView(): View? {
        if (header == null) {
            val header = SzoneMeHeader(requireContext())
            this.header = header
            header?.mViewModel =
                ViewModelProvider(this).get(SilentZoneViewModel::class.java)
            (header as SzoneMeHeader).onSortClick = {
                onSortChanged(it)
            }
            // The post count label and the bar's SortView do the same thing. Each toggles both the
            // header's SortView and the bar's own, then passes the bar's new state to
            // onSortChanged, so the two controls stay in step.
            val fakeActionBar = R.id.fake_post_action_bar
            requireView().findViewById<View>(fakeActionBar)
                .findViewById<TextView>(R.id.tv_post_count)
                .setOnSingleClickListener {
                    header?.findViewById<SortView>(R.id.sv_time_sort)
                        ?.toggleSortOrder()
                    requireView().findViewById<View>(fakeActionBar)
                        .findViewById<SortView>(R.id.sv_time_sort)
                        ?.toggleSortOrder()
                    // The state is read after the toggle, so a bar that was ascending is now
                    // SORT_DESC and the list switches to newest first.
                    view?.findViewById<View>(fakeActionBar)
                        ?.findViewById<SortView>(R.id.sv_time_sort)
                        ?.currentState?.let { state ->
                            onSortChanged(state)
                        }
                }
            requireView().findViewById<View>(fakeActionBar)
                .findViewById<SortView>(R.id.sv_time_sort)
                ?.setOnSingleClickListener {
                    header?.findViewById<SortView>(R.id.sv_time_sort)
                        ?.toggleSortOrder()
                    requireView().findViewById<View>(fakeActionBar)
                        .findViewById<SortView>(R.id.sv_time_sort)
                        ?.toggleSortOrder()
                    view?.findViewById<View>(fakeActionBar)
                        ?.findViewById<SortView>(R.id.sv_time_sort)
                        ?.currentState?.let { state ->
                            onSortChanged(state)
                        }
                }
            // The sort label and the sort icon both open the same sort chooser through
            // onSortClick.
            requireView().findViewById<View>(fakeActionBar)
                .findViewById<TextView>(R.id.tv_sort)
                .setOnSingleClickListener {
                    onSortClick()
                }
            requireView().findViewById<View>(fakeActionBar)
                .findViewById<ImageView>(R.id.iv_sort)
                .setOnSingleClickListener {
                    onSortClick()
                }
            header?.onFilterChoose = { filterData ->
                getPostListFragment()?.applyFilter(filterData)
            }
            header?.onTimeCancel = {
                getPostListFragment()?.resetTimeFilter()
            }
            // A picked day filters posts up to 24 hours after the picked timestamp. For example,
            // picking 1,000,000 ms gives an end time of 1,000,000 + 86,400,000 = 87,400,000 ms.
            // The bar's title then shows the picked date formatted with the time_sort_msg pattern.
            header?.onTimeSelected = { timestamp ->
                val endTime = timestamp + ONE_DAY_MILLIS
                getPostListFragment()?.applyTimeFilter(SortOrder.NEWEST, PrivacyScope.ALL.value, endTime)
                val pattern = if (getContext() != null) getContext()?.getString(R.string.time_sort_msg) else null
                requireView().findViewById<View>(fakeActionBar)
                    .findViewById<TextView>(R.id.tv_post)
                    .text = SimpleDateFormat(pattern).format(timestamp)
            }
            // A successful award triggers doLikeVibrator with the argument 1000, then
            // onLikeSuccess.
            header?.mViewModel?.szoneAwardResult?.observe(this, Observer {
                if (it.isSuccess) {
                    VibrateHelper.doLikeVibrator(1000)
                    this.onLikeSuccess()
                }
            })
            // When the owner result succeeds, onCancelSubscribeSuccess runs; an unsuccessful
            // result is ignored.
            header?.mViewModel?.szoneOwnerResult?.observe(this, Observer {
                if (it.isSuccess) {
                    Log.e("keke", "getHeader: 取消订阅成功")
                    onCancelSubscribeSuccess()
                }
            })
            // The list title replaces the bar's title only while no time filter is set
            // (getTimeFilter() == 0), so a date label set by onTimeSelected is kept. The count
            // text is always updated.
            header?.onPostTitleUpdate = { listTitle, titleCount ->
                if (getPostListFragment()?.getTimeFilter() == 0L) {
                    view?.findViewById<View>(fakeActionBar)
                        ?.findViewById<TextView>(R.id.tv_post)?.text = listTitle
                }
                view?.findViewById<View>(fakeActionBar)
                    ?.findViewById<TextView>(R.id.tv_post_count)?.text = titleCount
            }
            header?.onBookOrStartClick = {

            }
            // While the header's filter is visible, the bar's sort label and icon are dimmed to
            // 0.5 alpha; they return to 1 when it hides.
            header?.onFilterShow = { visible ->
                val alpha = if (visible) 0.5f else 1f

                view?.findViewById<View>(fakeActionBar)
                    ?.findViewById<TextView>(R.id.tv_sort)?.alpha = alpha
                view?.findViewById<View>(fakeActionBar)
                    ?.findViewById<ImageView>(R.id.iv_sort)?.alpha = alpha
            }
            (header as SzoneMeHeader).onDecorationShopClick = {
                Routers.toDressShop(requireContext(), getSpaceId(), 1)
            }
            (header as SzoneMeHeader).setOnEditClick {
                // Refuses to open the editor while getSpaceId() is 0 and shows a toast instead.
                if (getSpaceId() == 0L) {
                    showToast("个人空间信息无法正常获取")
                    return@setOnEditClick
                }
                Routers.toMatureEditSzoneActivity(
                    requireActivity(),
                    bgPic,
                    description,
                    mainColor,
                    getSpaceId(),
                    1,
                    title,
                    getSzoneDetail()?.setting?.fontUrl,
                    jalmeRio,
                    textFrameUrl,
                    AccountManager.getCurrentUserInfo().avatarFrame,
                    jalmeRioSetting
                )
            }
            (header as SzoneMeHeader).onShareClick = {
                showShareDialog()
            }
        }
        header?.onSubscribeClick = {

        }
        header?.onTopDoubleClick = {
            getPostListFragment()?.refreshPosts()
        }
        // Every filter type goes to the post list. The bar's time sort control is shown only when
        // the space owner's userId equals the signed-in user's, while the post count is shown for
        // every filter.
        header?.onFilterClick = { filterType ->
            getPostListFragment()?.applyFilterType(filterType)
            if (getSzoneDetail()?.owner?.userId == AccountManager.getCurrentUserInfo().userId) {
                requireView()
                    .findViewById<View>(R.id.fake_post_action_bar)
                    .findViewById<SortView>(R.id.sv_time_sort)?.visibility = View.VISIBLE
            }
            requireView().findViewById<View>(R.id.fake_post_action_bar)
                .findViewById<TextView>(R.id.tv_post_count)
                .visibility = View.VISIBLE
        }
        // A positive long stored under SPACE_ID_ARG is passed to the header as a chosen time. A
        // missing value or 0 skips this step.
        val timestamp = arguments?.getLong(IntentKeys.SPACE_ID_ARG, 0) ?: 0L
        if (timestamp > 0L) {
            header?.onTimeChosen(timestamp)
        }
        return header
    }

    private fun hideGuide() {
        requireView().findViewById<FrameLayout>(R.id.fl_guide).visibility = View.GONE
    }

    /**
     * The guide container is hidden at once. dismissWithDefault is posted, so it runs only after
     * this method returns.
     */
    fun hideGuideAfterPost() {
        Handler(Looper.getMainLooper()).post {
            dismissWithDefault()
        }
        requireView().findViewById<FrameLayout>(R.id.fl_guide).visibility = View.GONE
    }

    override fun isBackPressEnabled() = true

    /**
     * After the base state is saved, the guide dialog is dismissed. The three guide fragments and
     * the web card dialog are removed in a single transaction and the guide references cleared, so
     * none of them is recreated on restore. Any exception along the way is swallowed by
     * runCatching.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        runCatching {
            guideDialog?.dismissAllowingStateLoss()
            val transaction = childFragmentManager.beginTransaction()
            runCatching {
                if (firstGuideFragment != null) {
                    transaction.remove(firstGuideFragment!!)
                    firstGuideFragment = null
                }
                if (secondGuideFragment != null) {
                    transaction.remove(secondGuideFragment!!)
                    secondGuideFragment = null
                }
                if (thirdGuideFragment != null) {
                    transaction.remove(thirdGuideFragment!!)
                    thirdGuideFragment = null
                }
                getWebCardDialog()?.let { transaction.remove(it) }
                transaction.commit()
            }
        }
    }

    /**
     * The layout must contain every view id this class looks up with requireView, or those lookups
     * throw.
     */
    override fun getLayoutId() = R.layout.fragment_szone_me_appointment_dialog

    /**
     * Opens the scope sheet with the current scope preselected and sends the user's choice to
     * onPrivacyClicked. showNow adds the dialog synchronously instead of scheduling it.
     */
    private fun showPrivacySheet() {
        val dialog = PrivacyScopeDialog()
        dialog.scopeType = getPrivacyScope()
        dialog.onScopeSelected = { onPrivacyClicked(it) }
        dialog.showNow(childFragmentManager, "")
    }

    private fun setMentionUsers(draft: PostDraft) {
        runCatching {
            val editText = view?.findViewById<MentionEditText>(R.id.eet_comment)
            editText?.let {
                // runCatching and let are inline, so this return leaves setMentionUsers altogether
                // when the draft has no mention users.
                val users = draft.mentionUsers ?: return
                it.setMentionUserList(users.toList())
            }
        }
    }

    override fun reloadPrivacy() {
        super.reloadPrivacy()
    }

    override fun onEmptyState() {

    }

    /**
     * Editing the content drops the saved input draft and resets the privacy button to its open
     * label.
     */
    override fun onContentEdited(content: String) {
        super.onContentEdited(content)
        clearCachedInput()
        requireView().findViewById<MoodBtn>(R.id.iv_btn_privacy)
            .setMoodText(getString(R.string.privacy_open), R.mipmap.ic_open_lock)
    }

    /**
     * Besides the base handling, hides the button row, the share button and the back button.
     */
    override fun hideActionButtons() {
        super.hideActionButtons()
        requireView().findViewById<LinearLayout>(R.id.fl_btn).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_btn_share).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_btn_back).visibility = View.GONE
    }

    /**
     * Builds the scheduled-send picker. The initial time is the timing already set, or now plus
     * one day when none is set, so at now = T it is T + 86,400,000. The earliest time is now plus
     * one day, or now in dev mode; the latest is now plus MAX_TIMING_MILLIS. The picker is shown
     * in the activity's fragment manager, so the cast throws unless the host is a BaseActivity2.
     */
    private fun showTimePicker() {
        val ctx = getContext() ?: return
        // A picker still visible from an earlier call is dismissed first, so two pickers never
        // stack.
        timePicker?.let {
            if (it.isVisible) {
                it.dismissAllowingStateLoss()
            }
        }
        timePicker = TimePicker.Builder()
            .setCallBack { picker, millis ->
                onTimeConfirmed(picker, millis)
            }
            .setCancelCallBack {

            }.run {
                // A timing above 0 means a send time is already set. In that case the cancel
                // button is relabelled and colored, and it clears the timing through cancelTiming.
                // Otherwise the builder is used unchanged.
                if (getTimingValue() > 0) {
                    setCancelButtonText(getString(R.string.cancel_timing))
                        .setCancelButtonColor(resources.getColor(R.color.main_color_purple_694bff))
                        .setOnCancel {
                            cancelTiming()
                        }
                } else {
                    this
                }
            }.setTitle(getString(R.string.choose_send_time))
            .setTitleColor(ctx.resources.getColor(R.color.color_221f30))
            .setCancelText(ctx.getString(R.string.cancel))
            .setCyclic(false)
            .setSubmitText(ctx.getString(R.string.confirm))
            .setBackground(R.drawable.bg_shape_time_dialog)
            .setCurrentTime(if (getTimingValue() == 0L) System.currentTimeMillis() + ONE_DAY_MILLIS else getTimingValue())
            .setMinTime(System.currentTimeMillis() + if (DevConfig.isDevMode) 0 else ONE_DAY_MILLIS)
            .setMaxTime(System.currentTimeMillis() + MAX_TIMING_MILLIS)
            .setWheelColor(ctx.resources.getColor(R.color.color_221f30).genColorWithAlpha(0.4f))
            .setWheelSize(14)
            .setTextColor(ctx.resources.getColor(R.color.color_221f30))
            .setDividerColor(ctx.resources.getColor(R.color.white_daynight))
            .setType(PickerType.ALL)
            .build()
        timePicker?.showNow((ctx as BaseActivity2).supportFragmentManager, "")
    }

    /**
     * Puts the plain timer icon back, clears the input through resetInput, then calls
     * dismissWithDefault.
     */
    private fun cancelTiming() {
        requireView().findViewById<DetailColorBtn>(R.id.dcb_timing).src = R.mipmap.ic_time
        resetInput()
        dismissWithDefault()
    }

    /**
     * Order matters here. The reply state is cleared first, then the time is stored, and the mark
     * text is built from getTimingValue() after setSelectedTime, so it shows the time just picked.
     * The same text is also pushed to the comment view model.
     */
    private fun onTimeConfirmed(picker: TimePicker, millis: Long) {
        resetCommentState()
        setSelectedTime(millis)
        requireView().findViewById<TextView>(R.id.tv_reedit_mark).visibility = View.VISIBLE
        val text = "- ${TimeUtils.formatCommingDate(getTimingValue())} 发布-"
        requireView().findViewById<TextView>(R.id.tv_reedit_mark).setText(text)
        requireView().findViewById<DetailColorBtn>(R.id.dcb_timing)
            .src = R.mipmap.ic_time_edit
        getCommentViewModel().updateReeditMark(text)
        dismissWithDefault()
    }

    fun getTimePicker(): TimePicker? = timePicker

    fun setTimePicker(t: TimePicker?) {
        timePicker = t
    }

    /**
     * Every observer uses this fragment as its lifecycle owner and stops with it. The payload
     * casts to Long, LongArray and FontBean throw if a sender posts a different type.
     */
    private fun observeEvents() {
        if (needObserveRedDot) {
            // Shows or hides home_user_red_dot to follow RedDotManager; this happens only when
            // needObserveRedDot is true.
            RedDotManager.instance.addRedDotObserver({ visible ->
                val redDot = view?.findViewById<View>(R.id.home_user_red_dot)
                redDot?.visibility = if (visible) View.VISIBLE else View.GONE
            }, this)
        }
        LiveEventBus.get().with("ON_PRIVACY_CHANGED").observe(
            this
        ) { reloadPrivacy() }
        LiveEventBus.get().with("ON_MY_SZONE_TIME_CHOOSE_SHOW")
            .observe(this) { showTimePicker() }
        LiveEventBus.get().with("ON_REFRESH_SUB_LIST")
            .observe(this) { getSilentZoneViewModel()?.requestSzoneDetail(getSpaceId()) }
        // ON_GET_POST_ID targets a post with comment id 0. ON_GET_COMMENT_ID carries a pair of
        // post id and comment id.
        LiveEventBus.get().with("ON_GET_POST_ID").observe(this) {
            val postId = it as Long
            getPostListFragment()?.setTargetPost(postId, 0)
        }
        LiveEventBus.get().with("KEY_REFRESH_AVATAR_FRAME").observe(this) {
            getPostListFragment()?.refreshPosts()
        }
        LiveEventBus.get().with("ON_GET_COMMENT_ID").observe(this) {
            val id = it as LongArray
            getPostListFragment()?.setTargetPost(id[0], id[1])
        }
        LiveEventBus.get().with("KEY_QUERY_TIME").observe(this) {
            val time = it as Long
            header?.onTimeChosen(time)
        }
        // Refetches the space detail. A thrown request, an unsuccessful result or a null result
        // leaves the current detail unchanged. On success the new detail is stored, republished as
        // the current space inside MainActivity, and then bound to the views.
        LiveEventBus.get().with("refresh_home_data").observe(this) {
            CoroutineScope(Dispatchers.Main).launch {
                runCatching {
                    RequestManager.getInstance().apiService.getSzoneDetail(getSpaceId())
                        .dataConvert()
                }.onSuccess { result ->
                    if (!result.isSuccess || result.result == null) return@launch
                    setSzoneDetail(result.result ?: return@launch)
                    if (activity is MainActivity) {
                        runCatching {
                            AccountManager.setCurrentSpaceData(getSzoneDetail()!!)
                            loadMySpaceList()
                        }
                    }
                    runCatching {
                        val currentActivity = activity
                        // Binding is skipped once the activity is gone or destroyed, because this
                        // coroutine is not cancelled together with the fragment.
                        if (currentActivity == null || currentActivity.isDestroyed) {
                            return@launch
                        }
                        bindDetailData(getSzoneDetail() ?: return@launch)
                    }
                }
            }
        }
        LiveEventBus.get().with("KEY_CMD_RED_DOT_COMING").observe(this) {
            CoroutineScope(Dispatchers.Main).launch {
                RedDotManager.instance.showRedDot(true)
            }
        }
        // A missing setting object is created first so fontUrl has somewhere to go. A default font
        // clears fontUrl and any pending font; any other font stores its file url and applies it.
        LiveEventBus.get().with("KEY_FONT_CHOOSE").observe(this) {
            val font = it as FontListBean.FontBean
            if (getSzoneDetail()?.setting == null) {
                getSzoneDetail()?.setting = SzoneDetailBean.SpaceSettingBean()
            }
            if (font.default) {
                getSzoneDetail()?.setting?.fontUrl = null
                clearPendingFont()
            } else {
                getSzoneDetail()?.setting?.fontUrl = font.fileUrl
                applyFont(font.fileUrl)
            }
        }

    }

    /**
     * SORT_DESC maps to NEWEST and every other state to EARLIEST. The bar's SortView is set to
     * match, because the header's SortView may be the one that changed.
     */
    fun onSortChanged(it: SortView.SortState) {
        if (it == SortView.SortState.SORT_DESC) {
            getPostListFragment()?.applySortOrder(SortOrder.NEWEST)
            requireView().findViewById<View>(R.id.fake_post_action_bar)
                .findViewById<SortView>(R.id.sv_time_sort)
                ?.currentState = SortView.SortState.SORT_DESC
        } else {
            getPostListFragment()?.applySortOrder(SortOrder.EARLIEST)
            requireView().findViewById<View>(R.id.fake_post_action_bar)
                .findViewById<SortView>(R.id.sv_time_sort)
                ?.currentState = SortView.SortState.SORT_ASC
        }
    }

    /**
     * Each call creates a new guide fragment and replaces whatever fl_guide currently holds.
     */
    fun showSecondGuide() {
        secondGuideFragment = HomeGuideFragment2()
        showGuide(secondGuideFragment!!)
    }

    fun showThirdGuide() {
        thirdGuideFragment = HomeGuideWithCallbackFragment()
        showGuide(thirdGuideFragment!!)
    }

    /**
     * Does nothing unless the fragment is added and not detached and the guide is non-null. commit
     * schedules the replacement instead of running it at once.
     */
    private fun showGuide(fragment: BaseFragment?) {
        if (isAdded && !isDetached && fragment != null) {
            requireView().findViewById<FrameLayout>(R.id.fl_guide).visibility = View.VISIBLE
            val manager = childFragmentManager
            val transaction = manager.beginTransaction()
            transaction.replace(R.id.fl_guide, fragment)
            transaction.commit()
        }
    }

    /**
     * Asks the comment view model for the owner's spaces. A thrown error, an unsuccessful result
     * or a null or empty list means no multi-space button is set up.
     */
    private fun loadMySpaceList() {
        CoroutineScope(Dispatchers.Main).launch {
            val result = runCatching {
                getCommentViewModel().getMySpaceList()
            }.getOrNull() ?: return@launch
            if (result.isSuccess) {
                if (!result.result?.list.isNullOrEmpty()) {
                    showMultiSpaceButton(result.result?.list ?: return@launch)
                }
            }
        }
    }

    /**
     * Saves only the text and the mention users. If the input is missing, editableText is null and
     * toString() gives the string "null", which restoreCommentDraft filters out.
     */
    private fun saveCommentDraft() {
        val draft = PostDraft().apply {
            val editText = view?.findViewById<MentionEditText>(R.id.eet_comment)
            content = editText?.editableText.toString()
            mentionUsers = view?.findViewById<MentionEditText>(R.id.eet_comment)?.mentionUserList
        }
        KVPrefs.putString("KEY_SPACE_CACHE_INPUT_DATA", gson.toJson(draft))
    }

    /**
     * Malformed JSON is swallowed by runCatching. Mention users are applied in a post on the
     * input, so they land after the text has been set. A non-empty title re-applies the photos
     * from getDraftPhotos and shows the media area, and updateEditBar runs whenever the cache is
     * not empty.
     */
    private fun restoreCommentDraft() {
        runCatching {
            val cachedData = KVPrefs.getString("KEY_SPACE_CACHE_INPUT_DATA", "")
            if (cachedData.isNotEmpty()) {
                val draft = gson.fromJson(cachedData, PostDraft::class.java)
                if (!draft.content.isNullOrEmpty() && draft.content != "null") {
                    view?.findViewById<MentionEditText>(R.id.eet_comment)
                        ?.setText(draft.content)
                }
                if (!draft.mentionUsers.isNullOrEmpty()) {
                    view?.findViewById<MentionEditText>(R.id.eet_comment)?.post {
                        setMentionUsers(draft)
                    }
                }
                if (!draft.photos.isNullOrEmpty()) {

                }
                if (!draft.title.isNullOrEmpty()) {
                    setDraftPhotos(getDraftPhotos())
                    view?.findViewById<FrameLayout>(R.id.fl_edit_media)?.visibility = View.VISIBLE
                }
                updateEditBar()
            }
        }
    }

    /**
     * Makes one last save and cancels the loop. That final save is launched on Dispatchers.Main,
     * so it runs on a later main-thread turn, after the cancel.
     */
    private fun stopCacheJob() {
        CoroutineScope(Dispatchers.Main).launch {
            runCatching { saveCommentDraft() }
        }
        cacheJob?.cancel()
    }

    // Saves the comment draft every intervalMillis until the job is cancelled
    private fun startCacheJob() {
        // Cancelling any earlier loop first keeps only one autosave running when the keyboard is
        // shown repeatedly.
        cacheJob?.cancel()
        cacheJob = CoroutineScope(Dispatchers.Main).launch {
            // isActive ends the loop after a cancel; delay also throws CancellationException when
            // cancelled, which ends it between saves.
            while (isActive) {
                runCatching {
                    saveCommentDraft()
                }
                delay(intervalMillis)
            }
        }
    }

    /**
     * The default "{}" means nothing is cached. The parsed detail is marked fromServer = false and
     * goes through the same setters as a fresh detail, so setDetailCallback republishes it as the
     * current space in MainActivity. Parsing errors are swallowed.
     */
    private fun restoreCachedSpace() {
        val json = KVPrefs.getString("KEY_MY_SPACE_CACHE_DATA", "{}")
        if (json.isNotEmpty() && json != "{}") {
            runCatching {
                val detail = gson.fromJson(json, SzoneDetailBean::class.java).also {
                    it.fromServer = false
                }
                setSzoneDetail(detail)
                setDetailCallback(detail)
            }
        }
    }

    /**
     * Opens the rank page in the in-app data web view; requireContext throws if the fragment is
     * detached.
     */
    fun openRankWebView() {
        val context = requireContext()
        Routers.toDataWebView(
            context,
            "https://m.space.example/pages/belvaNia/rank.html?isFullScreen=true",
            "",
            true
        )
    }

    /**
     * When the page becomes visible, it sets up the input panel and rebinds the keyboard. When
     * hidden, it recycles the keyboard, dismisses the comment popup and clears the red dot.
     * showInputPanel runs in both cases.
     */
    override fun setPageVisible(visible: Boolean) {
        if (visible) {
            try {
                showInputPanel()
                initInputPanel()
                rebindKeyboard()
                Log.e("keke", "onSelect: 已经执行了不需要再初始化")
                hasInitialized = false
            } catch (_: Throwable) {
                hasInitialized = true
            }
        } else {
            showInputPanel()
            recycleKeyboard()
            getCommentPopup()?.dismiss()
            runCatching {
                RedDotManager.instance.showRedDot(false)
            }
        }
    }

    /**
     * After the base class binds the comment, the input is reset and the media section refreshed
     * to match.
     */
    override fun bindComment(comment: CommentsBean, isBackendSendFailed: Boolean) {
        super.bindComment(comment, isBackendSendFailed)
        resetInput()
        updateMediaSection()
    }

    /**
     * Also stores the click animation level and url in the global AppState.
     */
    override fun setClickAnimation(clickAnim: Int, url: String) {
        super.setClickAnimation(clickAnim, url)
        AppState.level = clickAnim
        AppState.tag = url
    }

    /**
     * Setting a title also drops the cached input draft.
     */
    override fun setTitle(s: String) {
        super.setTitle(s)
        clearCachedInput()
    }

    override fun showCommentDialog(
        firstData: CommentsBean,
        timestamp: Long,
        replyId: Long,
        position: Int,
        parentItem: Boolean,
        isReporting: Boolean,
        jalmeRio: SzoneDetailBean.JalmeRioSettingBean,
        postBgUrl: String,
        id: Long,
        triggerType: Int,
        isAi: Boolean
    ) {
        super.showCommentDialog(
            firstData,
            timestamp,
            replyId,
            position,
            parentItem,
            isReporting,
            jalmeRio,
            postBgUrl,
            id,
            triggerType,
            isAi
        )
        // After the base setup, the input is cleared and the comment bar takes the nav bar's
        // place. The mood area is hidden and NO_ALLOW_3D_SCROLL is posted false; hideCommentDialog
        // later posts it back to true.
        resetInput()
        view?.findViewById<ConstraintLayout>(R.id.cl_comment)?.visibility = View.VISIBLE
        view?.findViewById<ConstraintLayout>(R.id.ll_nav)?.visibility = View.GONE
        view?.findViewById<FrameLayout>(R.id.fl_mood)?.visibility = View.GONE
        LiveEventBus.get().with("NO_ALLOW_3D_SCROLL").postValue(false)
    }

    /**
     * Delays the panel relayout by 300 ms on the main looper.
     */
    fun scheduleLayoutPanel() {
        Handler(Looper.getMainLooper()).postDelayed({
            requestPanelLayout()
        }, 300)
    }

    /**
     * The flag is cleared before the guide is shown, so the first guide is tried at most once
     * while KEY_FIRST_ENTER_SZONE stays false.
     */
    private fun showFirstEnterGuide() {
        if (KVPrefs.getBoolean("KEY_FIRST_ENTER_SZONE", true)) {
            KVPrefs.putBoolean("KEY_FIRST_ENTER_SZONE", false)
            firstGuideFragment = HomeGuideFragment()
            showGuide(firstGuideFragment!!)
        }
    }

    /**
     * Shows the multi-space button. A click goes to routeToMultiSpace with this list, but only
     * when the context is a BaseActivity2, which routeToMultiSpace casts to.
     */
    private fun showMultiSpaceButton(list: List<SzoneDetailBean>) {
        view?.findViewById<ImageView>(R.id.tv_multi_space_selection)?.visibility =
            View.VISIBLE
        view?.findViewById<ImageView>(R.id.tv_multi_space_selection)
            ?.setOnSingleClickListener {
                if (getContext() is BaseActivity2) {
                    routeToMultiSpace(list)
                }
            }
    }

    /**
     * The pager background takes the main color as is. The nav bar gets a top-to-bottom gradient
     * from btnColor with alpha 0.0 to btnColor itself, where btnColor is derived from the main
     * color.
     */
    override fun onMainColorChanged(color: Int) {
        super.onMainColorChanged(color)
        val btnColor = BitmapUtil.genAppointmentBtnColor(color)
        val transparentColor = btnColor.genColorWithAlpha(0.0f)
        (activity as? MainActivity)?.findViewById<MainActivityScrollViewPager>(R.id.vp_main)
            ?.setBackgroundColor(color)
        val colors = intArrayOf(transparentColor, btnColor)
        val drawable = GradientDrawable()
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT)
        drawable.setShape(GradientDrawable.RECTANGLE)
        drawable.setColors(colors)
        drawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM)
        requireView().findViewById<ConstraintLayout>(R.id.ll_nav).background = drawable
    }

    /**
     * With a nav bar, the given visibility goes to whichever bar is active, the comment bar while
     * replying and the nav bar otherwise, and the other bar is hidden. Without a nav bar, the base
     * class decides.
     */
    override fun setBottomBarVisibility(visibility: Int) {
        if (!showNav) {
            super.setBottomBarVisibility(visibility)
            return
        }
        if (isReplying()) {
            view?.findViewById<ConstraintLayout>(R.id.cl_comment)?.visibility = visibility
            view?.findViewById<ConstraintLayout>(R.id.ll_nav)?.visibility = View.GONE
        } else {
            view?.findViewById<ConstraintLayout>(R.id.cl_comment)?.visibility = View.GONE
            view?.findViewById<ConstraintLayout>(R.id.ll_nav)?.visibility = visibility
        }
    }

    /**
     * NO_ALLOW_3D_SCROLL is posted true only when no reply is in progress. The draft is saved one
     * last time, autosave stops, and the mood area is hidden.
     */
    override fun onKeyboardHide() {
        super.onKeyboardHide()
        if (!isReplying()) {
            LiveEventBus.get().with("NO_ALLOW_3D_SCROLL").postValue(true)
        }
        stopCacheJob()
        view?.findViewById<FrameLayout>(R.id.fl_mood)?.visibility = View.GONE
    }

    /**
     * Starts the autosave. The send label depends on the target post id. With target post 0 and no
     * edit id it reads send. With a non-zero target it reads send2, and the mood controls are
     * hidden and the mood cleared. With target 0 and an edit id, the label is left unchanged.
     */
    override fun onKeyboardShow() {
        super.onKeyboardShow()
        startCacheJob()
        LiveEventBus.get().with("NO_ALLOW_3D_SCROLL").postValue(false)
        if (!isInReplyMode()) {
            view?.findViewById<FrameLayout>(R.id.fl_mood)?.visibility = View.VISIBLE
        }
        if (getTargetPostId() == 0L) {
            if (getEditPostId() == null) {
                view?.findViewById<LoadingTextButton>(R.id.tv_send)?.textView?.text =
                    getString(R.string.send)
            }
            view?.findViewById<FrameLayout>(R.id.fl_btn_mood)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<LoadingTextButton>(R.id.tv_send)?.textView?.text =
                getString(R.string.send2)
            view?.findViewById<FrameLayout>(R.id.fl_btn_mood)?.visibility = View.GONE
            view?.findViewById<FrameLayout>(R.id.fl_mood)?.visibility = View.GONE
            setSelectedMood(null)
        }
    }

    override fun resetCommentState() {
        super.resetCommentState()
        // After a reset, the mood button is always shown again; onKeyboardShow may hide it later
        // for a targeted post.
        requireView().findViewById<FrameLayout>(R.id.fl_btn_mood).visibility = View.VISIBLE
    }

    /**
     * With a nav bar, the show flag is ignored: the fake topic content is only ever hidden, and
     * the method returns early if it is already gone.
     */
    override fun onTopicContentChange(show: Boolean) {
        if (!showNav) {
            super.onTopicContentChange(show)
            return
        }
        val topicContent = view?.findViewById<ConstraintLayout>(R.id.fl_item_topic_fake_content)
        if (topicContent != null && topicContent.visibility == View.GONE) {
            return
        }
        view?.findViewById<ConstraintLayout>(R.id.fl_item_topic_fake_content)?.visibility = View.GONE
    }

    /**
     * With a nav bar, the nav bar comes back in place of the comment bar. In every case 3D scroll
     * is allowed again and the send label is reset.
     */
    override fun hideCommentDialog() {
        super.hideCommentDialog()
        if (showNav) {
            view?.findViewById<ConstraintLayout>(R.id.cl_comment)?.visibility = View.GONE
            view?.findViewById<ConstraintLayout>(R.id.ll_nav)?.visibility = View.VISIBLE
        }
        LiveEventBus.get().with("NO_ALLOW_3D_SCROLL").postValue(true)
        view?.findViewById<LoadingTextButton>(R.id.tv_send)?.textView?.text =
            getString(R.string.send)
    }

    /**
     * The navigation bar color is set from the detail's main color. The first-entry guide is
     * checked 1000 ms later.
     */
    override fun onDetailShown(mDetailData: SzoneDetailBean) {
        super.onDetailShown(mDetailData)
        (requireContext() as BaseActivity2)
            .setNavigationColor(BitmapUtil.handleMainColor(mDetailData.mainColor))
        Handler(Looper.getMainLooper()).postDelayed({
            showFirstEnterGuide()
        }, 1000)
    }

    /**
     * Shows the error overlay, tinted with mainColor when that is non-zero, and hides the action
     * buttons. The retry label hides the overlay and asks for the detail again. Each failure sets
     * that listener anew, replacing the previous one.
     */
    override fun handleFail() {
        super.handleFail()
        if (mainColor != 0) {
            requireView().findViewById<FrameLayout>(R.id.fl_net_error).setBackgroundColor(mainColor)
        }
        requireView().findViewById<FrameLayout>(R.id.fl_net_error).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.fl_btn).visibility = View.GONE
        Log.e("keke", "handleFail: 隐藏fl_btn1")
        requireView().findViewById<ImageView>(R.id.iv_btn_share).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_btn_back).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_btn_more).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_refresh).setOnSingleClickListener {
            requireView().findViewById<FrameLayout>(R.id.fl_net_error).visibility = View.GONE
            getSilentZoneViewModel()?.requestSzoneDetail(getSpaceId())
        }
    }

    fun isInReplyMode(): Boolean {
        return isReplying()
    }

    /**
     * A positive edit post id hides the timing and privacy buttons whatever hide is; for example,
     * 42 hides both. A null id or one of 0 or below makes the buttons follow hide: shown when it
     * is false, hidden when it is true.
     */
    override fun updateOptionButtons(hide: Boolean) {
        super.updateOptionButtons(hide)
        if (getEditPostId() != null) {
            if ((getEditPostId() ?: 0L) > 0L) {
                requireView().findViewById<FrameLayout>(R.id.fl_btn_timing).visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.fl_btn_privacy).visibility = View.GONE
                return
            }
        }
        requireView().findViewById<FrameLayout>(R.id.fl_btn_timing).visibility =
            if (hide) View.GONE else View.VISIBLE
        requireView().findViewById<FrameLayout>(R.id.fl_btn_privacy).visibility =
            if (!hide) View.VISIBLE else View.GONE
    }

}
