/*
 * Hosts the app's three-page main pager: a finding page, a space page at index 1 and a discovery
 * tab. The back key and most entry paths return to index 1. On create it logs in the chat client
 * with stored credentials, creates the view models and their observers, and loads the user. When
 * user data arrives, handleUserInfo either builds the pages or opens the space guide, then the
 * chat login task and a privacy version check start. Page selection drives bar colours, page
 * visibility and impression tracking, and event-bus keys let other screens switch pages, open
 * posts or comments and lock scrolling.
 */
package com.valtemex.melody.ui.home

import android.annotation.SuppressLint
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PersistableBundle
import android.util.Log
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.api.AppConstants
import app.api.IntentKeys
import app.ui.base.BaseActivity2
import app.ui.base.BaseFragment
import app.login.privacy.PrivacyUpdateDialog
import app.lock.screen.UserFindingFragment
import app.discovery.DiscoveryTabFragment
import app.discovery.HomeAdDialog
import app.discovery.PageVisibleAware
import app.core.main.ui.homepage.PrivacyDialogState
import app.core.main.ui.homepage.TransformerFactory
import app.core.main.ui.homepage.ViewPagerScroller
import app.comment.input.MeSpaceAiFragment
import app.comment.input.BelvaNiaMeFragment
import app.comment.input.SzoneFragment
import app.comment.input.SzoneMeFragment
import app.common.GlobalViewModel
import app.home.viewmodel.HomeViewModel
import app.login.viewmodel.TokenViewModel
import app.profile.viewmodel.UserProfileViewModel
import com.tencent.bugly.Bugly
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.account.UserInfo
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.SpaceActivity
import com.valtemex.melody.api.restapi.model.SpaceActivityListBean
import com.valtemex.melody.api.restapi.model.TokenBean
import com.valtemex.melody.api.restapi.model.VersionBean
import com.valtemex.melody.im.em.EmHelper
import com.valtemex.melody.utils.BitmapUtil
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.MainViewPagerAdapter
import com.valtemex.melody.utils.StatusBarCompat
import com.valtemex.melody.utils.TimeUtils
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.manager.ActivityStackManager
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.utils.share.OpenInstallUtil
import com.valtemex.melody.utils.tracking.LoginTrackingNum
import com.valtemex.melody.utils.tracking.TrackingEvent
import com.valtemex.melody.utils.tracking.TrackingHelper
import com.valtemex.melody.utils.tracking.TrackingType
import com.valtemex.melody.utils.update.UpdateHelper
import com.valtemex.melody.weiget.MainActivityScrollViewPager
import com.valtemex.melody.weiget.ui.appointment.InterceptCoordinatorLayout
import com.valtemex.melody.weiget.ui.pzone.FirstEnterAnim
import com.fm.openinstall.OpenInstall
import com.fm.openinstall.listener.AppWakeUpAdapter
import com.fm.openinstall.model.AppData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.system.exitProcess

/**
 * app主界面
 */
class MainActivity : BaseActivity2() {

    /**
     * Unbound in onDestroy when non-null.
     */
    private var serviceConnection: ServiceConnection? = null

    //首页viewModel
    private var homeViewModel: UserProfileViewModel? = null

    //当前用户
    private var userInfo: UserInfo? = null

    // 个人空间
    private var spaceFragment: SzoneMeFragment? = null

    // 控制viewpager页面切换过渡
    private var viewPagerScroller: ViewPagerScroller? = null

    //main主页adapter
    private var pagerAdapter: FragmentsAdapter? = null

    //当前页面index
    private var currentPageIndex: Int = 0

    //是否经历过onRestart
    private var restarted: Boolean = false

    //隐私政策更新弹窗
    private var privacyDialog: PrivacyUpdateDialog? = null

    /**
     * Read from the translation-animation extra in doInit and set to true once the first-entry
     * animation has started.
     */
    private var initialized = false

    /**
     * Home ad dialog being shown, if any; dismissDialogsForSave dismisses it and clears this
     * reference.
     */
    private var adDialog: HomeAdDialog? = null

    /**
     * Two back presses on the space page within this 2000 ms window finish every stacked activity.
     */
    private val backPressIntervalMs = 2000L
    /**
     * Zero means no first press is pending; a coroutine resets it to zero 2000 ms after the first
     * press.
     */
    private var lastBackPressTime = 0L

    /**
     * Count and items come straight from the list given, so edits to fragmentList show up after
     * notifyDataSetChanged.
     */
    @SuppressLint("WrongConstant")
    inner class FragmentsAdapter(val fragments: List<BaseFragment>) : MainViewPagerAdapter(
        supportFragmentManager, 0, fragments
    ) {
        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }
    }

    private val tag = MainActivity::class.java.simpleName

    override fun fullScreen(): Boolean {
        return true
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun openClipboardDetect(): Boolean {
        return true
    }

    /**
     * The extra defaults to true. When it is false, the entry animation plays, bars turn white and
     * checkUpdate waits for the animation's end. Otherwise onCreate has already called checkUpdate
     * and the animation view is hidden, so the update check runs on one path only.
     */
    override fun doInit() {
        super.doInit()
        initialized = intent.getBooleanExtra(
            IntentKeys.translationAnim,
            true
        )
        Log.e("keke", "doInit: doInit=$initialized")
        if (!initialized) {
            // A SHOW_CREATE_TRANSITION event starts the create transition only while the entry
            // animation view is still visible.
            LiveEventBus.get().with("SHOW_CREATE_TRANSITION")
                .observe(this) {
                    val anim = findViewById<FirstEnterAnim>(R.id.fea)
                    if (anim.visibility == View.VISIBLE) {
                        anim.showCreateTransition()
                    }
                }
            val fea: FirstEnterAnim = findViewById(R.id.fea)
            fea.startEnterAnim()
            fea.doOnEnd = {
                checkUpdate()
                fea.visibility = View.GONE
            }
            setNavigationColor(Color.WHITE)
            StatusBarCompat.setStatusBarColor(this, Color.WHITE)
            initialized = true
        } else {
            findViewById<FirstEnterAnim>(R.id.fea)?.apply {
                visibility = View.GONE
            }
        }
    }

    /**
     * On page 1 the space fragment may consume back first. Otherwise the first press shows a toast
     * and arms the window, and a second press inside it ends the app's activities. On any other
     * page, back scrolls to page 1.
     */
    override fun onBackPressed() {
        val vpMain: ViewPager? = findViewById(R.id.vp_main)
        if (vpMain?.currentItem == 1) {
            spaceFragment?.takeIf { it.canHandleBackPressed() }?.let {
                it.handleBackPressed()
                return
            }

            //mainActivity退出应用
            if (lastBackPressTime == 0L) {
                lastBackPressTime = System.currentTimeMillis()
                showToast(getString(R.string.double_click_to_quit))
                // GlobalScope keeps the reset running even if this activity goes away first.
                GlobalScope.launch {
                    delay(backPressIntervalMs)
                    lastBackPressTime = 0L
                }
            } else {
                if (System.currentTimeMillis() - lastBackPressTime <= backPressIntervalMs) {
                    ActivityStackManager.finishAll()
                    super.onBackPressed()
                }
            }
        } else {
            findViewById<MainActivityScrollViewPager>(R.id.vp_main).setCurrentItem(1, true)
            viewPagerScroller?.setScrollDuration(300)
        }
    }

    /**
     * Rebuilds every page through onRestartByThemeChange, keeping the page that is currently
     * shown.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        onRestartByThemeChange()
    }

    /**
     * Both transition overrides run before super.onCreate. Without animation the pending
     * transition is cleared and the entry animation view is shown. With animation an alpha fade is
     * used and the update check starts at once.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val needAnim = intent.getBooleanExtra(IntentKeys.translationAnim, true)
        Log.e("keke", "onCreate: needAnim=$needAnim")
        if (!needAnim) {
            overridePendingTransition(0, 0)
        }
        // Passes the launching intent's wake-up data to OpenInstall; onNewIntent does the same for
        // later intents.
        OpenInstall.getWakeUp(intent, wakeUpListener)

        if (needAnim) overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out)
        super.onCreate(savedInstanceState)
        window.decorView.setBackgroundColor(resources.getColor(R.color.transparent))
        if (!needAnim) findViewById<FirstEnterAnim>(R.id.fea).run {
            visibility = View.VISIBLE
        }
        else
            checkUpdate()
        setFitSystemForTheme(false)
        shouldExitOnDestroy = true

        // A notification-click action type postpones the enter transition.
        if (intent.getStringExtra(IntentKeys.notificationClickActionType).isNullOrEmpty().not()) {
            postponeEnterTransition()
        }

        //em客户端登录
        KVPrefs.getString("em_chat_id", "").takeIf { it.isNullOrEmpty().not() }?.let {
            val password = KVPrefs.getString("em_chat_pwd", "")
            EmHelper.getInstance().login(it, password)
        }

        // initViewModels must come first: observeViewModels reaches the view models through safe
        // calls, so with null view models it would attach no observers.
        initViewModels()
        observeViewModels()
        observeTokenChange()

        // Refreshes the token only from the second start (start_count defaults to 1) and only when
        // the last refresh is over 86,400,000 ms (24 hours) old. A stored time of 0 always
        // qualifies.
        if (KVPrefs.getInt("start_count", 1) > 1) {
            if (System.currentTimeMillis() - KVPrefs.getLong(
                    "refresh_login_token_time",
                    0
                ) > 1000 * 3600 * 24
            ) {
                ViewModelProvider(this).get(TokenViewModel::class.java).refreshToken()
            }
        }
        LoginTrackingNum.recordingTimeNumber = 0
        GlobalViewModel().fetchGlobalConfig()
        trackRetention()
    }

    /**
     * 留存事件
     */
    private fun trackRetention() {
        // Checks day offsets 0, -1, -2, -6, -13 and -29 through TimeUtils.isDayFromToday. The
        // first match picks the event, so offset -6 sends retention_7. No stored time, offset 0 or
        // no match sends nothing.
        val firstEnterTime = KVPrefs.getLong("KEY_ENTER_TIME", 0)
        if (firstEnterTime == 0L) {
            return
        }
        if (TimeUtils.isDayFromToday(firstEnterTime, 0)) {
            return
        }
        val event = when {
            TimeUtils.isDayFromToday(firstEnterTime, -1) -> "retention_2"
            TimeUtils.isDayFromToday(firstEnterTime, -2) -> "retention_3"
            TimeUtils.isDayFromToday(firstEnterTime, -6) -> "retention_7"
            TimeUtils.isDayFromToday(firstEnterTime, -13) -> "retention_14"
            TimeUtils.isDayFromToday(firstEnterTime, -29) -> "retention_30"
            else -> return
        }
        TrackingHelper.event(event).track()
    }

    /**
     * Logs out of the chat client and unbinds before super.onDestroy; when shouldExitOnDestroy is
     * set, the process then exits with status 0.
     */
    override fun onDestroy() {
        EmHelper.getInstance().logout()
        // 解除服务绑定
        serviceConnection?.let { unbindService(it) }
        super.onDestroy()
        if (shouldExitOnDestroy)
            exitProcess(0)
    }

    /**
     * Returns to page 1 and turns the intent's extras into event-bus posts. A keyboard request
     * takes precedence over a time-chooser request, and both are posted after 500 ms on the main
     * thread.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        findViewById<ViewPager?>(R.id.vp_main)?.setCurrentItem(1)
        OpenInstall.getWakeUp(intent, wakeUpListener)

        val postId: Long? = intent?.getLongExtra(IntentKeys.roomPostId, 0)
        val commentId: Long? = intent?.getLongExtra(IntentKeys.roomCommentId, 0)
        var toKeyboard: Boolean? = intent?.getBooleanExtra(IntentKeys.showKeyboard, false)
        val showTimeChoose: Boolean? = intent?.getBooleanExtra(IntentKeys.showTimeChoose, false)
        // Both ids must be non-zero to post the pair: postId 42 with commentId 7 posts [42, 7],
        // while postId 42 with commentId 0 posts only 42 under ON_GET_POST_ID.
        if ((commentId ?: 0L) != 0L && (postId ?: 0L) != 0L) {
            LiveEventBus.get().with("ON_GET_COMMENT_ID")
                .postValue(longArrayOf(postId!!, commentId!!))
        } else if (postId != 0L) {
            LiveEventBus.get().with("ON_GET_POST_ID")
                .postValue(postId!!)
        }

        if (toKeyboard == true) {
            Log.e("keke", "onNewIntent: toKeyboard state")
            CoroutineScope(Dispatchers.Main).launch {
                delay(500)
                toKeyboard = false
                // Clears the keyboard request on this intent object so it is not read again.
                intent?.putExtra(IntentKeys.showKeyboard, false)
                LiveEventBus.get().with("ON_MY_SZONE_KEY_SHOW").post()
            }
        } else if (showTimeChoose == true) {
            Log.e("keke", "onNewIntent: showTimeChoose")
            CoroutineScope(Dispatchers.Main).launch {
                delay(500)
                LiveEventBus.get().with("ON_MY_SZONE_TIME_CHOOSE_SHOW")
                    .post()
            }
        }
        val timeStamp = intent?.getLongExtra(IntentKeys.spaceQueryTime, 0)
        if (timeStamp != null && timeStamp != 0L) {
            LiveEventBus.get().with("KEY_QUERY_TIME")
                .postValue(timeStamp)
        }
    }

    override fun onRestart() {
        super.onRestart()
        restarted = true
    }

    /**
     * Builds a fresh set of pages for the current account on the page now shown, with cache
     * handling off for the new space fragment.
     */
    override fun onRestartByThemeChange() {
        val viewPager: ViewPager = findViewById(R.id.vp_main)
        val userInfo = AccountManager.currentUserInfo
        val page = viewPager.currentItem

        initMainFragments(userInfo, handleCache = false, pageIndex = page)
    }

    /**
     * The persistable variant logs the privacy dialog state and dismisses the dialogs
     * unconditionally.
     */
    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
        TrendLog.d("write_to_pref", "main activity has been recycler --${PrivacyDialogState.isShowing}")

        Log.e("write_to_pref", "onSaveInstanceState: ==-->${PrivacyDialogState.isShowing}")

        dismissDialogsForSave()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only a recreation ends the screen here; a plain stop keeps the dialogs for the return.
        if (isChangingConfigurations) dismissDialogsForSave()
    }

    /**
     * Uses dismissAllowingStateLoss because this runs while state is being saved. The privacy
     * dialog is dismissed only when PrivacyDialogState marks it as showing, and the ad dialog
     * reference is dropped. runCatching swallows any failure.
     */
    private fun dismissDialogsForSave() {
        runCatching {
            if (PrivacyDialogState.isShowing) {
                privacyDialog?.dismissAllowingStateLoss()
            }

            adDialog?.let {
                it.dismissAllowingStateLoss()
                adDialog = null
            }
        }
    }

    /**
     * Forwards the resume to the space fragment only while page 1 is showing.
     */
    override fun onResume() {
        super.onResume()
        val viewPager: ViewPager = findViewById(R.id.vp_main)
        if (viewPager.currentItem == 1) {
            spaceFragment?.onMainResume()
        }
    }

    /**
     * A restored activity always lands on page 1, whatever page was saved.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        val viewPager = findViewById<ViewPager?>(R.id.vp_main)
        viewPager?.currentItem = 1
    }

    /**
     * With cached account info, the pages are built from it at once, then a profile request in a
     * main-thread coroutine refreshes it. Only a non-null result updates the account and starts
     * the chat login and privacy check; an exception gives null and does nothing. Without cached
     * info, the async request's result comes back through the getUserInfoResult observer.
     */
    private fun adjustUserInfo() {
        val accountManager = AccountManager
        if (accountManager.hasInfo()) {
            handleUserInfo(accountManager.currentUserInfo)
            CoroutineScope(Dispatchers.Main).launch {
                val result = runCatching {
                    homeViewModel?.requestUserProfileSync(null)?.result as UserInfo?
                }.getOrNull()
                result?.let {
                    accountManager.setCurrentUserInfo(it)
                    onEmDataPrepared(accountManager.currentUserInfo)
                    onUserDataPrepared()
                }
            }
        } else {
            homeViewModel?.requestUserProfile(null)
        }
    }

    /**
     * The setting config result reaches AccountManager through SettingConfigObserver, registered
     * in observeViewModels.
     */
    private fun refreshSpaceViewModel() {
        spaceViewModel?.getSettingConfig()
    }

    /**
     * Lives on the class, so these values are shared by every MainActivity instance.
     */
    companion object {
        var mainPageVisible = false

        /**
         * Set in initViewModels to the most recent activity's HomeViewModel.
         */
        var spaceViewModel: HomeViewModel? = null

        /**
         * Read in onDestroy; while true, destroying this activity ends the whole process.
         */
        var shouldExitOnDestroy = true

        var launched = false
    }

    /**
     * 创建个人空间Fragment
     */
    private fun createSpaceFragment(mode: Int, handleCache: Boolean = true, inputSpaceID: Long): SzoneMeFragment {
        // Public mode gives BelvaNiaMeFragment and personal mode gives MeSpaceAiFragment; any
        // other mode, including the hidden one, gives a plain SzoneMeFragment. Each one is
        // embedded and receives the cache flag, the space id and the from-main flag.
        val fg = when (mode) {
            AppConstants.VIEW_MODE_PUBLIC_SPACE_TYPE -> BelvaNiaMeFragment()
            AppConstants.VIEW_MODE_PERSONAL_SPACE_TYPE -> MeSpaceAiFragment()
            else -> SzoneMeFragment()
        }
        fg.setEmbedded(true)
        fg.arguments = Bundle()
        fg.arguments?.putBoolean("key_need_ob_red", true)
        fg.arguments?.putBoolean("KEY_HANDLE_CACHE", handleCache)
        fg.arguments?.putLong(IntentKeys.SPACE_ID_KEY, inputSpaceID)
        fg.arguments?.putBoolean(IntentKeys.KEY_FROM_MAIN, true)
        return fg
    }

    /**
     * Pages in order are finding, space and discovery. Code across the activity reaches the space
     * page by index 1, so that slot must hold a SzoneMeFragment.
     */
    private val fragmentList = ArrayList<BaseFragment>()

    /**
     * 初始化Fragment
     */
    private fun initMainFragments(
        userInfo: UserInfo,
        handleCache: Boolean = true,
        pageIndex: Int = 1
    ) {
        // Each call clears and refills the list and installs a new adapter, so a rebuild replaces
        // every page.
        fragmentList.clear()
        fragmentList.add(UserFindingFragment())
        val inputFromSpace = intent.getBooleanExtra(IntentKeys.KEY_FROM_SPACE, false)
        val needBelvaNia = intent.getBooleanExtra(IntentKeys.belvaNia, false)
        val inputSpaceID = intent.getLongExtra(IntentKeys.roomIdAlt, 0)
        Log.i("keke", "initMainFragment: inputSpaceID:$inputSpaceID")
        // Coming from a space selects public mode when the belvaNia extra is set, and personal
        // mode otherwise; any other entry uses hidden mode. The user's own spaceId is used only
        // when no id was passed and the entry is not from a space. For example, no extras and
        // spaceId 5 gives hidden mode with id 5.
        val fragment = createSpaceFragment(
            if (inputFromSpace) {
                if (needBelvaNia) AppConstants.VIEW_MODE_PUBLIC_SPACE_TYPE else AppConstants.VIEW_MODE_PERSONAL_SPACE_TYPE
            } else AppConstants.VIEW_MODE_PERSONAL_SPACE_HIDDEN_TYPE, handleCache,
            if (inputSpaceID == 0L && !inputFromSpace) userInfo.spaceId else inputSpaceID
        )
        fragmentList.add(fragment)
        fragmentList.add(DiscoveryTabFragment())
        spaceFragment = fragmentList[1] as SzoneMeFragment
        pagerAdapter = FragmentsAdapter(fragmentList)
        findViewById<MainActivityScrollViewPager>(R.id.vp_main).run {
            adapter = pagerAdapter
            // A limit of 3 covers all three pages, so none is destroyed when it leaves the screen.
            offscreenPageLimit = 3
            setPageTransformer(
                true,
                TransformerFactory(DisplayUtil.getScreenWidth(this@MainActivity))
            )

            // Replaces the private mScroller field, declared on the pager's superclass, with a
            // ViewPagerScroller so that setScrollDuration takes effect. Any reflection failure is
            // swallowed.
            runCatching {
                // 控制viewpager 动画过渡
                val mScroller = javaClass.superclass?.getDeclaredField("mScroller")
                mScroller?.isAccessible = true
                viewPagerScroller = ViewPagerScroller(context, LinearInterpolator())
                // 将加速器的mscroller一并赋予
                viewPagerScroller?.let { mScroller?.set(this, it) }
            }

            setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // The first loop casts every page to PageVisibleAware, so each page must implement
                // it. The colours use the userInfo passed to initMainFragments and keep it until
                // the pages are rebuilt. White bars apply only off page 1 in day mode; otherwise
                // the navigation colour is derived from the space's main colour, with 0 when there
                // is none.
                override fun onPageSelected(position: Int) {
                    fragmentList.forEachIndexed { index, it ->
                        (it as PageVisibleAware).setPageVisible(index == position)
                    }

                    Log.e("keyboard", "onPageSelected: ${position}")
                    if (position != 1 && !CommonUtil.isNightMode()) {
                        setNavigationColor(Color.WHITE)
                        setStatusBarTextColor(false)
                    } else {
                        setNavigationColor(
                            BitmapUtil.genAppointmentBtnColor(
                                BitmapUtil.handleMainColor(userInfo.space?.mainColor ?: 0)
                            )
                        )
                        setStatusBarTextColor(true)
                    }

                    if (position == 0) {
                        reportPersonalImpression()
                    }
                    if (position == 1) {
                        trackSZoneImpression()
                    }
                    if (position == 2) {
                        reportHomeImpression()
                    }

                    // Each page's visibility is set again, this time skipping pages that are not
                    // PageVisibleAware.
                    currentPageIndex = position
                    fragmentList.forEachIndexed { index, baseFragment ->
                        if (baseFragment is PageVisibleAware) {
                            baseFragment.setPageVisible(index == position)
                        }
                    }
                }

                // In ViewPager's constants, state 1 is dragging and 0 is idle. The space page gets
                // drag-start and idle callbacks only while it is the current item.
                override fun onPageScrollStateChanged(state: Int) {
                    val current = fragmentList.getOrNull(1)
                    if (current is SzoneMeFragment) {
                        current.onPagerScrollStateChanged()
                    }
                    if (state == 1) {
                        val dragged = fragmentList.getOrNull(1)
                        if (dragged is SzoneFragment) {
                            dragged.onPagerDragging()
                        }
                        if (findViewById<ViewPager>(R.id.vp_main).currentItem == 1) {
                            spaceFragment?.onPageDragStarted()
                        }
                    } else if (state == 0 && findViewById<ViewPager>(R.id.vp_main).currentItem == 1) {
                        val idle = fragmentList.getOrNull(1)
                        if (idle is SzoneMeFragment) {
                            idle.onPagerIdle()
                        }
                    }
                }

            })
            // Jumps to pageIndex without animation. The main colour is applied through post so
            // that it runs after the pager has been laid out.
            setCurrentItem(pageIndex, false)
            post {
                applyMainColor(userInfo)
            }

            viewPagerScroller?.setScrollDuration(300)
        }
    }

    /**
     * Any exception while reading the colour or updating the space fragment is swallowed, and the
     * colour stays as it was.
     */
    private fun applyMainColor(userInfo: UserInfo) {
        runCatching {
            userInfo.space.mainColor
            spaceFragment?.updateMainColor(BitmapUtil.handleMainColor(userInfo.space.mainColor))
        }
    }

    private fun observeViewModels() {
        // 用于跨Fragment的页面跳转
        LiveEventBus.get().with("KEY_MAIN_PAGE_INDEX")
            .observe(this, { nextPage ->
                val page = nextPage as Int
                val viewPager: ViewPager = findViewById(R.id.vp_main)
                // A page is accepted only below the adapter count: with three pages, 2 switches
                // and 3 is ignored.
                if (viewPager.currentItem != page) {
                    val count = viewPager.adapter?.count ?: 0
                    if (page <= count - 1) {
                        viewPager.setCurrentItem(page, false)
                    }
                }
            })

        // 用户数据获取
        homeViewModel?.getUserInfoResult()?.observe(this, Observer {
            val result = it as WrapResult<*>
            if (result.isSuccess && result.result != null) {
                AccountManager.setCurrentUserInfo(result.result as UserInfo)
                userInfo = result.result as UserInfo
                handleUserInfo(result.result as UserInfo)
                onEmDataPrepared(result.result as UserInfo)
                onUserDataPrepared()
            }
        })
        homeViewModel?.getTsfStatusResult()?.observe(this, SuccessCheckObserver())
        //配置
        spaceViewModel?.settingConfigResult?.observe(this, SettingConfigObserver())

        // The event carries an allow flag that is inverted for setNoScroll, so true lets the pager
        // scroll.
        LiveEventBus.get().with("NO_ALLOW_3D_SCROLL")
            .observe(this, LiveEventBus.EventObserver { allow ->
                findViewById<MainActivityScrollViewPager>(R.id.vp_main).setNoScroll(!(allow as Boolean))
            })
    }

    private fun initViewModels() {
        // Stored on the companion, so it is also reachable from refreshSpaceViewModel and outside
        // this instance.
        spaceViewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        //获取用户信息viewModel
        homeViewModel = ViewModelProvider(this).get(UserProfileViewModel::class.java)
        homeViewModel?.bindUmengDeviceToken()

        adjustUserInfo()
        spaceViewModel?.getSettingConfig()
        // AI 输入弹窗页面：每次启动检查一次新版本并下载
        if (!HomeViewModel.aiInputChecked) {
            // The static flag is set before the call, so later MainActivity instances in the same
            // process skip the check.
            HomeViewModel.aiInputChecked = true
            spaceViewModel?.checkAiInputDialog()
        }
    }

    private fun observeTokenChange() {
        ViewModelProvider(this).get(TokenViewModel::class.java).tokenResult
            .observe(this, Observer {
                // Only a non-empty token is stored; a null or empty one is still logged as a
                // change.
                val token = ((it as WrapResult<*>).result as TokenBean?)?.token
                if (!token.isNullOrEmpty()) {
                    AccountManager.setToken(token)
                }
                TrendLog.i(tag, "token 发生变化")
            })
    }

    private fun onEmDataPrepared(userInfo: UserInfo) {
        // GlobalScope runs the login on the default dispatcher, off the main thread and outside
        // this activity's lifecycle.
        GlobalScope.launch {
            val emLoginTask = EmLoginTask(userInfo = userInfo)
            emLoginTask.run()
        }
    }

    /**
     * Stores the server's privacy version and shows the update dialog when it is above the read
     * version, which defaults to 1: server 3 over read 2 shows it. A failed request returns early,
     * which also skips setting the Bugly user id; that id falls back to UNKNOWN.
     */
    private fun onUserDataPrepared() {
        CoroutineScope(Dispatchers.Main).launch {
            // 隐私协议更新检测
            val response = runCatching {
                RequestManager.getInstance().getApiService().checkPrivacyVersion().dataConvert()
            }.getOrNull() ?: return@launch

            if (response.isSuccess && response.result != null) {
                val result = response.result as VersionBean? ?: return@launch

                val hasReadVersion = KVPrefs.getInt("KEY_HAS_READ_VERSION", 1)

                TrendLog.e("write_to_pref", "onUserDataPrepared==:$hasReadVersion")
                TrendLog.e("write_to_pref", "onUserDataPrepared==: ${result.version}")

                KVPrefs.putInt("KEY_CURRENT_VERSION_PRIVACY", (result).version)

                if (result.version > hasReadVersion) {
                    privacyDialog = PrivacyUpdateDialog()
                    privacyDialog?.showNow(supportFragmentManager, "")
                }
            }

            runCatching {
                val id = AccountManager.currentUserInfo?.slothId ?: "UNKNOWN"
                Bugly.setUserId(this@MainActivity, id)
            }
        }
    }

    /**
     * Fetches tsf data on every call. A spaceId of 0 or below opens the space guide; otherwise
     * pages are built only while pagerAdapter is still null, so later user updates leave the pages
     * as they are.
     */
    private fun handleUserInfo(userInfo: UserInfo) {
        homeViewModel?.getTsfLiteData()
        this.userInfo = userInfo
        //跳转引导页
        if (userInfo.spaceId <= 0) {
            Routers.toGuideSpace(this)
        } else if (pagerAdapter == null) {
            //初始化Fragment
            initMainFragments(userInfo)
        }
    }

    /**
     * Each page impression goes to UM tracking with scroll set to 1.
     */
    private fun reportHomeImpression() {
        TrackingHelper.event(TrackingEvent.IMP_HOME_PAGE)
            .with(TrackingType.UM)
            .addParams("scroll", 1)
            .track()
    }

    private fun reportPersonalImpression() {
        TrackingHelper.event(TrackingEvent.IMP_PERSONAL_PAGE)
            .with(TrackingType.UM)
            .addParams("scroll", 1)
            .track()
    }

    private fun trackSZoneImpression() {
        TrackingHelper.event("imp_s_zone")
            .with(TrackingType.UM)
            .addParams("scroll", 1)
            .track()
    }

    fun getAdDialog(): HomeAdDialog? {
        return adDialog
    }

    fun getViewPagerScroller(): ViewPagerScroller? {
        return viewPagerScroller
    }

    fun getSpaceFragment(): SzoneMeFragment? {
        return spaceFragment
    }

    fun refreshUserViewModel() {
        // The result arrives through the getUserInfoResult observer, which updates the account but
        // does not rebuild existing pages.
        homeViewModel?.requestUserProfile(null)
    }

    /** 主页 ViewPager 的滚动器，页面外切页时用来设滚动时长 */
    fun getNavigator(): ViewPagerScroller? = viewPagerScroller

    fun checkUpdate() {
        UpdateHelper.checkUpdateForLogin(this@MainActivity)
    }

    fun getWakeUpListener(): AppWakeUpAdapter {
        return wakeUpListener
    }

    fun setWakeUpListener(wakeUpListener: AppWakeUpAdapter) {
        this.wakeUpListener = wakeUpListener
    }

    /**
     * Reports each wake-up back to OpenInstall and hands its data to OpenInstallUtil; onCreate and
     * onNewIntent both use it.
     */
    private var wakeUpListener: AppWakeUpAdapter = object : AppWakeUpAdapter() {
        override fun onWakeUp(appData: AppData) {
            Log.d("OpenInstall", "getWakeUp : wakeupData = $appData")
            OpenInstall.reportWakeUp()
            OpenInstallUtil.onOpenInstallParamsGot(appData)
        }
    }

    fun fetchAd() {
        // The flag is set before the request, so once it is stored no later call fetches, even if
        // this attempt fails.
        if (KVPrefs.getBoolean("KEY_HAS_SHOW_AD", false)) return

        KVPrefs.putBoolean("KEY_HAS_SHOW_AD", true)

        CoroutineScope(Dispatchers.Main).launch {
            delay(1000)
            val result = runCatching {
                RequestManager.getInstance().getApiService().postSpaceActivity().dataConvert()
            }.getOrNull() ?: return@launch

            if (result.isSuccess && result.result != null) {
                (result.result as SpaceActivityListBean?)?.list?.takeIf {
                    it.isNotEmpty()
                }?.let { activities ->
                    runCatching {
                        val activity = activities[0]

                        val currentTime = System.currentTimeMillis()

                        val todayStr = TimeUtils.formatDateTime(currentTime)
                        val hasShowTimes = KVPrefs.getInt("KEY_AD_HAS_SHOW_TIMES", 0)
                        val preShowTimeStr = KVPrefs.getString("KEY_AD_HAS_SHOW_DATE", "")

                        // The ad shows when the stored date string differs from today's or the
                        // count is below dailyTimes. A new date restarts the count at 1; on the
                        // same date, count 1 with dailyTimes 2 shows it and stores 2.
                        if (todayStr != preShowTimeStr || hasShowTimes < activity.dailyTimes) {
                            KVPrefs.putString("KEY_AD_HAS_SHOW_DATE", todayStr)
                            KVPrefs.putInt("KEY_AD_HAS_SHOW_TIMES", if (todayStr != preShowTimeStr) 1 else hasShowTimes + 1)
                            showSpaceActivityDialog(activity)
                        }
                    }
                }
            }
        }
    }

    fun showSpaceActivityDialog(spaceActivity: SpaceActivity) {
        val dialog = HomeAdDialog()
        dialog.bindData(spaceActivity)

        // Stored before showing so that dismissDialogsForSave can reach it; showNow runs on a
        // later pass of the main looper.
        this.adDialog = dialog

        Handler(Looper.getMainLooper()).post {
            showDialogNow(dialog, this)
        }
    }

    private fun showDialogNow(dialog: HomeAdDialog, thisActivity: MainActivity) {
        dialog.showNow(thisActivity.supportFragmentManager, "")
    }

    fun getInitialized(): Boolean {
        return initialized
    }

    fun setInitialized(initialized: Boolean) {
        this.initialized = initialized
    }

    fun getFragments(): ArrayList<BaseFragment> {
        return fragmentList
    }

    fun setSpaceFragment(spaceFragment: SzoneMeFragment?) {
        this.spaceFragment = spaceFragment
    }

    fun setViewPagerScroller(viewPagerScroller: ViewPagerScroller?) {
        this.viewPagerScroller = viewPagerScroller
    }

    fun setAdDialog(adDialog: HomeAdDialog?) {
        this.adDialog = adDialog
    }

    fun changeSpaceMode(authStatus: Int?, inputSpaceID: Long) {
        // A null status leaves the pager unchanged. Otherwise the space's mode (1 private, 2 public,
        // 3 AI) gives the view mode one below it and page 1 is replaced; failures are logged and swallowed.
        authStatus ?: return
        // The new fragment gets cache handling off, like a theme rebuild.
        val fg = createSpaceFragment(authStatus - 1, false, inputSpaceID)
        try {
            fragmentList.removeAt(1)
            fragmentList.add(1, fg)
            spaceFragment = fg
            pagerAdapter?.setReplace(true)
            findViewById<MainActivityScrollViewPager>(R.id.vp_main).apply {
                adapter?.notifyDataSetChanged()
            }
        } catch (throwable: Throwable) {
            Log.i(tag, "changeSpaceMode: fail ${throwable.message} ")
        }
    }

    fun setCoordinatorIntercept(intercept: Boolean) {
        findViewById<InterceptCoordinatorLayout>(R.id.coordinator).shouldNotIntercept = intercept
    }

}
