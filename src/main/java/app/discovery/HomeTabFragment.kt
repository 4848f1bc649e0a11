/*
 * Hosts the home screen: a pager that holds one discovery page, a bottom navigation bar bound to
 * it, and the flow that invites a user without a space to create one. onViewReady sets the bar's
 * bottom margin for the system navigation bar and attaches the pager adapter. It then calls
 * initFirstCreateSpace to register the account listener and observes the "CREATE_SPACE" bus event.
 * showGuide shows the guide dialog from a delayed coroutine. guideShown blocks repeats,
 * guideDeferred moves the dialog to onStart when the state was saved, and onDestroyView cancels
 * the job and removes the listener.
 */
package app.discovery

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.api.IntentKeys
import app.share.space.CreateGuideDialog
import app.ui.base.BaseFragment
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountChangeListener
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.account.UserInfo
import com.valtemex.melody.ui.dorsaren.create.FirstCreatePzoneActivity
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.NavigationBarUtil
import com.valtemex.melody.utils.RomUtils
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.tracking.TrackingEvent
import com.valtemex.melody.utils.tracking.TrackingHelper
import com.valtemex.melody.utils.tracking.TrackingKey
import com.valtemex.melody.utils.tracking.TrackingSource
import com.valtemex.melody.weiget.NoAnimViewPager
import com.valtemex.melody.weiget.ui.home.HomeNavigationBar
import com.valtemex.melody.weiget.ui.home.NavigationShadow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.gyf.immersionbar.ktx.navigationBarHeight

class HomeTabFragment : BaseFragment() {


    override fun getLayoutId(): Int = com.pelroza.space.R.layout.fragment_home_tab

    override fun getPageName(): String = "HomeTabFragment"


    override fun onDestroyView() {
        // A job still waiting when the view goes away never showed the dialog, so guideShown is
        // cleared to let a later showGuide schedule it again.
        if (guideJob?.isActive == true) guideShown = false
        guideJob?.cancel()
        // Only the listener stored last in accountListener is removed, so AccountManager stops
        // calling into this view.
        accountListener?.let { AccountManager.removeListener(it) }
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Set when the delayed guide found the fragment detached or its state saved. guideShown is
        // cleared first because showGuide returns early while it is true.
        if (guideDeferred) {
            guideDeferred = false
            guideShown = false
            showGuide()
        }
    }


    /**
     * True from the moment showGuide schedules the dialog until a pending job is cancelled in
     * onDestroyView or retried from onStart.
     */
    var guideShown: Boolean = false
    /**
     * The coroutine runs in a new scope on the main dispatcher that is not tied to the fragment
     * lifecycle, so onDestroyView cancels it by hand.
     */
    private var guideJob: Job? = null
    private var guideDeferred: Boolean = false
    // The account listener of the current view, removed when the view is destroyed.
    private var accountListener: AccountChangeListener? = null
    /**
     * Binds the navigation bar to the user's spaceId and decides on the create guide. With account
     * info present it checks now; without it, it checks on the first non-null account change.
     * spaceCreated is read once here, so the listener keeps the value from view setup.
     */
    private fun initFirstCreateSpace() {
        val spaceCreated = KVPrefs.getBoolean("SPACE_CREATED", false)
        if (AccountManager.hasInfo()) {
            Log.i("initFirstCreateSzone", "AccountManager.hasInfo() = true")
            val userInfo = AccountManager.getCurrentUserInfo()
            requireView().findViewById<HomeNavigationBar>(R.id.hvb)
                    .bindDorsaRenClick(userInfo.spaceId)
            // For example, spaceId 0 with no stored SPACE_CREATED flag schedules the guide, while
            // spaceId 5 or a stored flag skips it.
            if (userInfo.spaceId <= 0 && !spaceCreated) {
                showGuide()
            }
            AccountManager.addListener(object : AccountChangeListener {
                override fun onAccountChange(userInfo: UserInfo?) {
                    if (userInfo != null) {
                        Log.i("initFirstCreateSzone", "userInfo = ${userInfo.spaceId}")
                        view?.findViewById<HomeNavigationBar>(R.id.hvb)?.apply {
                            homeButtonTouchable = true
                        }
                        view?.findViewById<HomeNavigationBar>(R.id.hvb)?.apply {
                            bindDorsaRenClick(userInfo.spaceId)
                        }
                    }
                }
            }.also { accountListener = it })
        } else {
            // Without account info the home button stays untouchable until the listener below
            // receives a non-null UserInfo.
            requireView().findViewById<HomeNavigationBar>(R.id.hvb).apply {
                homeButtonTouchable = false
            }
            Log.i("initFirstCreateSzone", "AccountManager.hasInfo() = false")
            AccountManager.addListener(object : AccountChangeListener {
                override fun onAccountChange(userInfo: UserInfo?) {
                    Log.i("initFirstCreateSzone", "userInfo = ${userInfo?.spaceId}")
                    if (userInfo != null) {
                        view?.findViewById<HomeNavigationBar>(R.id.hvb)?.apply {
                            homeButtonTouchable = true
                        }
                        view?.findViewById<HomeNavigationBar>(R.id.hvb)?.apply {
                            bindDorsaRenClick(userInfo.spaceId)
                        }
                    }
                    // While guideShown is true, showGuide returns at once, so repeated account
                    // changes schedule at most one guide.
                    if (userInfo != null && userInfo.spaceId <= 0L && !spaceCreated) {
                        showGuide()
                    }
                }
            }.also { accountListener = it })
        }
        requireView().findViewById<HomeNavigationBar>(R.id.hvb).apply {
            // The bar calls this with the view to grow, the create button and a source value. The
            // view scales from 1 to twice the screen height over 44dp; a 2000px screen with 44dp =
            // 132px gives about 30.3. FirstCreatePzoneActivity then starts with from as its entry
            // source.
            onCreateSZone = { view, homeCreateButton, from ->
                val va: ValueAnimator = ValueAnimator.ofFloat(
                    1.0F,
                    (DisplayUtil.getScreenHeight(this@HomeTabFragment.context) * 2.0f / com.valtemex.melody.utils.DimenUtil.dpToPx(44)).toFloat()
                )
                va.duration = 500
                va.interpolator = AccelerateInterpolator()
                va.addUpdateListener { animation: ValueAnimator ->
                    view.scaleX = animation.animatedValue as Float
                    view.scaleY = animation.animatedValue as Float
                }
                va.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {

                    }

                    override fun onAnimationEnd(animator: Animator) {
                        // The scale and button reset is posted 300 ms after the animation ends,
                        // while the activity start below runs right away.
                        homeCreateButton.postDelayed({
                            view.scaleX = 1.0f
                            view.scaleY = 1.0f
                            homeCreateButton.reset()
                        }, 300)
                        val intent = Intent(this@HomeTabFragment.context, FirstCreatePzoneActivity::class.java)
                        intent.putExtra(IntentKeys.enterFrom, from)
                        startActivity(intent)
                    }

                    override fun onAnimationCancel(animator: Animator) {

                    }

                    override fun onAnimationRepeat(animator: Animator) {

                    }
                })
                va.start()

            }
        }
    }

    /**
     * Draws the shadow from the navigation bar's current layout, and does nothing when the view or
     * the shadow view is absent.
     */
    private fun updateNavigationShadow() {
        view?.findViewById<NavigationShadow>(R.id.nsv)?.let { shadow ->
            requireView().findViewById<HomeNavigationBar>(R.id.hvb).let {
                shadow.drawShadow(it)
            }

        }
    }

    /**
     * The pager's only page, marked by its argument as opened from home. It is built once per
     * fragment instance, and the adapter hands out this same object.
     */
    private val fragments: ArrayList<Fragment> = ArrayList<Fragment>().apply {
        add(DiscoveryTabFragment().apply {
            arguments = Bundle().also {
                it.putBoolean(IntentKeys.enterFromHome, true)
            }
        })
    }

    inner class HomeTabPagerAdapter : androidx.fragment.app.FragmentStatePagerAdapter(childFragmentManager) {
        /**
         * The "states" array of child fragment states is dropped from the saved bundle, so pages
         * come back without their old saved state.
         */
        override fun saveState(): Parcelable? {
            val bundle: Bundle? = super.saveState() as? Bundle
            bundle?.apply {
                // Discard the saved states of the child fragments
                putParcelableArray("states", null)
            }
            return bundle
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        // A local cache of the "HAS_SHOW_DISCOVER_DOT" pref, captured by the page listener so the
        // pref is written at most once per view.
        var hasShowDiscoverRed = KVPrefs.getBoolean("HAS_SHOW_DISCOVER_DOT", false)
        // On MIUI the margin comes from ImmersionBar's navigationBarHeight and the navigation bar
        // is painted white; elsewhere it comes from NavigationBarUtil.
        if (RomUtils.isMiui()) {
            val statusBar: com.gyf.immersionbar.ImmersionBar = com.gyf.immersionbar.ImmersionBar.with(this)
            statusBar.navigationBarColor(com.pelroza.space.R.color.white)
            val layoutParams: ViewGroup.MarginLayoutParams = requireView().findViewById<HomeNavigationBar>(R.id.hvb).layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.bottomMargin = this.navigationBarHeight
            statusBar.init()
        } else {
            (requireView().findViewById<HomeNavigationBar>(R.id.hvb)).layoutParams.let { layoutParams ->
                val marginLayoutParams = layoutParams as ViewGroup.MarginLayoutParams
                // With no activity, onViewReady returns here and skips the pager, account and
                // event setup below.
                activity?.let {
                    marginLayoutParams.bottomMargin = NavigationBarUtil.getNavigationBarHeight(it)
                } ?: return
            }

        }
        requireView().findViewById<NoAnimViewPager>(R.id.vp).apply {
            adapter = HomeTabPagerAdapter()
            offscreenPageLimit = 0
            setNoScroll(true)
            (requireView().findViewById<HomeNavigationBar>(R.id.hvb)).bindViewPager(this)
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                // Each PageVisibleAware page learns whether it is the selected one. Position 1
                // also marks the discover dot as shown once and tracks a page impression with the
                // tab source.
                override fun onPageSelected(position: Int) {
                    for ((index, fragment) in fragments.withIndex()) {
                        if (fragment is PageVisibleAware) {
                            fragment.setPageVisible(index == position)
                        }
                    }
                    if (position == 1) {
                        if (!hasShowDiscoverRed) {
                            hasShowDiscoverRed = true
                            KVPrefs.putBoolean("HAS_SHOW_DISCOVER_DOT", true)

                        }
                    }
                    if (position == 1) {
                        TrackingHelper.event(TrackingEvent.IMP_S_ZONE_PAGE).addParams(TrackingKey.SOURCE, TrackingSource.TAB).track()
                    }
                }

            })
        }


        // Runs after the pager is bound, because it sets further click and create handlers on the
        // same navigation bar.
        initFirstCreateSpace()
        (requireView().findViewById<NavigationShadow>(R.id.nsv))?.apply {
            // Posted so the shadow is drawn after the bar has been laid out.
            post {
                updateNavigationShadow()
            }
        }
        // The observer is tied to the view lifecycle. Each "CREATE_SPACE" event sets the bar's
        // source to "2", while the guide's create action uses "1".
        LiveEventBus.get()
                .with("CREATE_SPACE")
                .observe(viewLifecycleOwner) {
                    onCreateSpaceEvent(it)
                }

    }

    private fun onCreateSpaceEvent(it: Any?) {
        (requireView().findViewById<HomeNavigationBar>(R.id.hvb)).apply {
            updateFrom("2")
        }
    }

    /**
     * Schedules the create guide once, then waits 1000 ms on the main thread and shows
     * CreateGuideDialog synchronously with showNow. If the fragment is detached or its state is
     * saved, it sets guideDeferred instead so that onStart retries.
     */
    private fun showGuide() {
        if (guideShown) return
        guideShown = true
        guideJob = CoroutineScope(Dispatchers.Main)
                .launch {
                    delay(1000)
                    if (!isAdded || isStateSaved) {
                        guideDeferred = true
                        return@launch
                    }
                    CreateGuideDialog().apply {
                        onCreateAction = {
                            this@HomeTabFragment.view?.findViewById<HomeNavigationBar>(R.id.hvb)?.apply {
                                updateFrom("1")
                            }
                        }
                    }.showNow(childFragmentManager, "")

                }

    }


}
