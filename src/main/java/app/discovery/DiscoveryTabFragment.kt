/*
 * Shows a discovery tab as a pager of category list pages with a top bar and an optional
 * right-hand button. onViewReady reads the arguments, creates the view model and registers
 * listeners, then observes the category list. On success it builds one list page per tab and
 * selects either the requested anchor tab or the tab flagged as main. On failure it shows a single
 * fallback page and a toast. initData triggers the request and its result always arrives through
 * that observer, while userVisible, set by setPageVisible, decides whether posted callbacks may
 * report a page as visible.
 */
package app.discovery

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.api.IntentKeys
import app.home.tab.HomeTabFactory
import app.dorsaren.silentzone.requests.SilentZoneViewModel
import app.scheme.SchemeRouter
import app.ui.base.BaseActivity2
import app.ui.base.BaseListFragment
import com.pelroza.space.R
import com.valtemex.melody.R as MelodyR
import com.valtemex.melody.api.restapi.RequestException
import com.valtemex.melody.api.restapi.model.HomeCategoryListBean
import com.valtemex.melody.ui.home.MainActivity
import com.valtemex.melody.utils.StatusBarCompat
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.utils.extension.setOnDoubleClickListener
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.tracking.TrackingEvent
import com.valtemex.melody.utils.tracking.TrackingHelper
import com.valtemex.melody.utils.tracking.TrackingKey
import com.valtemex.melody.utils.tracking.TrackingType
import com.valtemex.melody.weiget.CrashHandledViewPager
import com.valtemex.melody.weiget.MainActivityScrollViewPager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class DiscoveryTabFragment : BaseTabFragment(), PageVisibleAware {

    /**
     * Created in onViewReady, so initData and initObserver are no-ops on it before that point.
     */
    private var viewModel: SilentZoneViewModel? = null
    /**
     * Last successful category result; indexOfTabId, createNavigator and onPageSelected all read
     * tabs from it.
     */
    private var homeCategories: HomeCategoryListBean? = null
    private var tabsLoaded = false
    /**
     * Latest visibility passed in by the host through setPageVisible.
     */
    private var userVisible = false
    /**
     * Right-button coroutine, held so onDestroyView can cancel it.
     */
    private var rightButtonJob: Job? = null

private var sourcePage: String = ""

    override fun getLayoutId() = R.layout.fragment_home_tab_with_btn

    override fun getPageName(): String {
        return "DiscoveryTabFragment"
    }


    /**
     * Index 0 sends the home-page impression and any other index sends the moment impression, both
     * through the UM channel.
     */
    private fun trackImpression(index: Int) {
        val tabName = if (index == 0) TrackingEvent.IMP_HOME_PAGE else TrackingEvent.IMP_MOMENT
        TrackingHelper.event(tabName)
            .with(TrackingType.UM)
            .track()
    }

    private fun trackTabSelected(tabName: String) {
        TrackingHelper.event(TrackingEvent.IMP_HOME_TAB)
            .addParams(TrackingKey.SOURCE, sourcePage)
            .addParams(TrackingKey.TAB, tabName)
            .track()
    }

    /**
     * Maps tabs to their ids and returns the position of tabId. With ids [5, 9, 12] and tabId 9 it
     * returns 1; an absent id or unloaded categories give -1.
     */
    private fun indexOfTabId(tabId: Int): Int =
        homeCategories?.tabs
            ?.map { it.id }
            ?.indexOf(tabId.toLong())
            ?: -1

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)
        sourcePage = arguments?.getString(IntentKeys.trackingSource, "") ?: ""
        // -1 means no anchor was requested, and the main tab is chosen instead.
        val anchorTabId  = arguments?.getInt(IntentKeys.anchorTab, -1) ?: -1
        viewModel = ViewModelProvider(this)[SilentZoneViewModel::class.java]

        initClickListeners()
        initObserver()
        viewModel?.homeCategoryList?.observe(viewLifecycleOwner) { result ->
            if (result.isSuccess && result.result != null) {
                homeCategories = result.result
                tabsLoaded = true
                // One SzoneListFragment per tab, carrying its id, name, position, the showgame
                // flag and the tracking source; null tabs give an empty list.
                val fragmentList = homeCategories?.tabs?.mapIndexed { index, tab ->
                    SzoneListFragment().apply {
                        arguments = Bundle().also { bundle ->
                            bundle.putBoolean("key_tab_show_pv",tab.showgame)
                            bundle.putLong(IntentKeys.categoryId, tab.id)
                            bundle.putString(IntentKeys.categoryName, tab.name)
                            bundle.putInt(IntentKeys.pageNum, index)
                            bundle.putBoolean(IntentKeys.enterFromHome, true)
                            bundle.putString(IntentKeys.trackingSource, sourcePage)
                        }
                    }!!
                } ?: emptyList()

                setFragments(fragmentList, false)

                if (anchorTabId  == -1) {
                    // find yields null when no tab has main set, and indexOf(null) then gives -1,
                    // which ends the observer without selecting. With tabs [A, B(main), C] the
                    // index is 1. Null tabs give 0.
                    val mainTabIndex =
                        homeCategories?.tabs?.indexOf(homeCategories?.tabs?.find { it.main })
                            ?: 0

                    if (mainTabIndex == -1) {
                        return@observe
                    }
                    val vp = view?.findViewById<CrashHandledViewPager>(MelodyR.id.vp)
                    vp?.setCurrentItem(mainTabIndex)

                    // Notify the selected page once the pager has laid out
                    val viewPager = view?.findViewById<ViewPager>(MelodyR.id.vp)
                    // Posting defers the visibility call until after the pager has handled
                    // setCurrentItem; the size check guards against a shorter fragment list and
                    // userVisible stops a hidden host from marking the page visible.
                    viewPager?.post {
                        if (userVisible && fragments.size > mainTabIndex && fragments[mainTabIndex] is OnVisibilityListener) {
                            (fragments[mainTabIndex] as OnVisibilityListener).onVisibilityChanged(
                                true
                            )
                        }
                    }
                } else {
                    // Select the tab with the requested id, if it exists
             val   targetIndex = indexOfTabId(anchorTabId  )
                    // An anchor id that matches no tab leaves the pager on its default page.
                    if (targetIndex != -1) {
                        val vp = view?.findViewById<CrashHandledViewPager>(MelodyR.id.vp)
                        vp?.setCurrentItem(targetIndex)
                        val viewPager = view?.findViewById<ViewPager>(MelodyR.id.vp)
                        viewPager?.post {
                            if (userVisible && fragments.size > targetIndex && fragments[targetIndex] is OnVisibilityListener) {
                                (fragments[targetIndex] as OnVisibilityListener).onVisibilityChanged(
                                    true
                                )
                            }
                        }
                    }
                }

            } else {
                // Fallback with a single list page whose failure state is set 300 ms later through
                // the pager's handler; if the pager view is missing, nothing is scheduled.
                val defaultFragmentList = ArrayList<Fragment>().apply {
                    add(SzoneListFragment().apply {
                        this@DiscoveryTabFragment.view?.findViewById<ViewGroup>(MelodyR.id.vp)
                            ?.postDelayed({ this.handleFail(RequestException(101, "")) }, 300)
                    })
                }
                setFragments(defaultFragmentList, false)
                showToast(result.exception?.message ?: getString(R.string.net_error))
            }
        }
        val enterFromHome = arguments?.getBoolean(IntentKeys.enterFromHome, false) ?: false
        if (enterFromHome) {
            Log.e("keke", "onInit: \u5f9e\u4e3b\u9801\u4f86\u7684")
        }
        // On MainActivity this switches the main pager to page 1 instead of closing; any other
        // host is finished.
        requireView().findViewById<ImageView>(MelodyR.id.iv_back).setOnSingleClickListener {
            val activity = this.requireContext()
            if (activity is MainActivity) {
                activity.findViewById<MainActivityScrollViewPager>(MelodyR.id.vp_main)
                    ?.setCurrentItem(1)
            } else {
                finishHostActivity()
            }
        }
        StatusBarCompat.setStatusBarColor(requireActivity(), Color.WHITE)

        // Open the pending scheme link, if any
        SchemeRouter.getLastUri()?.let { uri ->
            try {
                val baseActivity = requireActivity() as BaseActivity2
                SchemeRouter.handleScheme(baseActivity, uri,IntentKeys.PageSource.scheme)
            } catch (e: Throwable) {
            }
            clearTargetFont()
        }
        initData()
        // Impression sent without source or tab parameters.
        TrackingHelper.event(TrackingEvent.IMP_HOME_TAB).track()
    }

    private fun initObserver() {
        // Both bus events reload the category list, and the result is handled again by the
        // observer in onViewReady.
        LiveEventBus.get().with("refresh_user_color").observe(viewLifecycleOwner) {
            initData()
        }

        LiveEventBus.get().with("ON_SEX_SHIELD").observe(viewLifecycleOwner) {
            initData()
        }

        // Runs on the main thread but outside the view lifecycle, which is why onDestroyView
        // cancels it.
        rightButtonJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val getRightBtnRet = viewModel?.fetchDiscoverRightButton()
                // The button is shown only for a successful result with a non-empty list; only the
                // first entry's cover and scheme are used.
                if (getRightBtnRet?.isSuccess == true && getRightBtnRet.result != null && !getRightBtnRet.result?.list.isNullOrEmpty()) {
                    requireView()?.findViewById<ImageView>(MelodyR.id.iv_right_button)?.apply {
                        visibility = View.VISIBLE
                        val url = getRightBtnRet.result?.list?.get(0)?.cover ?: ""
                        loadImage(url)
                        setOnSingleClickListener {
                            activity?.let { act ->
                                val targetUri =
                                    getRightBtnRet.result?.list?.get(0)?.scheme?.let { Uri.parse(it) } ?: return@let
                                SchemeRouter.handleScheme(act, targetUri,"Discover")
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
                // the right button simply stays hidden
            }
        }
    }

    private fun initClickListeners() {
        requireView().findViewById<ImageView>(MelodyR.id.iv_back).setOnSingleClickListener {
            finishHostActivity()
        }

        // A double tap on the title scrolls the current page to the top without refreshing; a page
        // that is not a BaseListFragment throws, and that error is logged.
        requireView().findViewById<ConstraintLayout>(MelodyR.id.cl_title).setOnDoubleClickListener {
            fragments.forEachIndexed { index, fragment ->
                if (requireView().findViewById<ViewPager>(MelodyR.id.vp)?.currentItem == index) {
                    try {
                        (fragment as BaseListFragment<*>).scrollToTopWithoutRefresh()
                    } catch (e: Throwable) {
                        TrendLog.e("discover","${e.message}")
                    }
                }
            }
        }

        // Tapping the title text reloads the categories.
        requireView().findViewById<TextView>(MelodyR.id.all_title).setOnSingleClickListener {
            initData()
        }
    }

    override fun finishHostActivity() {
        super.finishHostActivity()
    }

    /**
     * Tab titles come from homeCategories, so a navigator built before the first successful load
     * gets null.
     */
    override fun createNavigator(): net.lucode.hackware.magicindicator.abs.IPagerNavigator {
        return HomeTabFactory.createBeanTitleNavigator(
            context,
            requireView().findViewById<CrashHandledViewPager>(MelodyR.id.vp),
            homeCategories
        )
    }

    /**
     * Showing notifies only the page at the pager's current item, while hiding notifies every
     * page, so no page stays marked visible.
     */
    override fun setPageVisible(visible: Boolean) {
        userVisible = visible
        if (visible) {
            fragments.forEachIndexed { index, fragment ->
                val vp = view?.findViewById<ViewPager?>(MelodyR.id.vp)
                if (fragment is OnVisibilityListener && vp != null && index == vp.currentItem) {
                    fragment.onVisibilityChanged(true)
                }
            }
        } else {
            fragments.forEach { fragment ->
                if (fragment is OnVisibilityListener)
                    fragment.onVisibilityChanged(false)
            }
        }
    }

    /**
     * Cancelled before the view goes away so the coroutine cannot reach the destroyed view.
     */
    override fun onDestroyView() {
        rightButtonJob?.cancel()
        rightButtonJob = null
        super.onDestroyView()
    }
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Only a successful category result sets this back to true.
        tabsLoaded = false
    }

    override fun initData() {
        // Results are delivered through the homeCategoryList LiveData rather than returned here.
        viewModel?.requestHomeCategoryList()
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        // Unloaded categories give an empty tab name; a position beyond the tab list makes get
        // throw.
        val tabName = homeCategories?.tabs?.get(position)?.name ?: ""
        trackTabSelected(tabName)
    }
}
