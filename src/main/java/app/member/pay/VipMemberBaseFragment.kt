/*
 * Hosts three purchase pages in a ViewPager with a tab indicator, swaps a background image to
 * match the selected page, and sends analytics. onViewReady builds the pager, wires the back
 * button, starts both timers and may jump to a requested tab. onPageSelected then keeps the
 * background, the switch count and per-page timing in step, and sends a quit-page event whenever
 * the selected page really changes. onDestroyView sends a summary event for the whole visit, and
 * the public buy-tracking methods tag their events with the selected page.
 */
package app.member.pay

import android.os.Bundle
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.api.IntentKeys
import app.home.tab.HomeTabFactory
import app.ui.base.BaseFragment
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.tracking.TrackingEvent
import com.valtemex.melody.utils.tracking.TrackingHelper
import com.valtemex.melody.utils.tracking.TrackingKey
import net.lucode.hackware.magicindicator.MagicIndicator

class VipMemberBaseFragment: BaseFragment(), ViewPager.OnPageChangeListener {

    /**
     * Start time on the current page; reset at each real page change.
     */
    var pageStartTime: Long = 0
    /**
     * Start time of the whole visit; never reset, and used only for the summary event's duration.
     */
    var startTime: Long = 0
    /**
     * Counts every onPageSelected callback, even one whose position equals currentPosition.
     */
    var switchCount = 0
    var currentPosition = 0
    /**
     * buyState and isOp are only read here, in the summary event. Nothing in this class changes
     * them, so they report 0 unless set from outside.
     */
    var buyState = 0
    var isOp = 0

    override fun getPageName(): String {
        return "VipMemberBaseFragment"
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_base_vip_member
    }

    private fun initViewPager() {
        val fragments = ArrayList<BaseFragment>()
        fragments.add(MemberPayFragment())
        fragments.add(SeparatelyBuyFragment())
        fragments.add(SvipPayFragment())
        requireView().findViewById<ViewPager>(ViewIds.vp_member)?.adapter = PagerAdapter(fragments)
        // With three pages, a limit of 3 keeps every page attached instead of destroying those
        // away from the current tab.
        requireView().findViewById<ViewPager>(ViewIds.vp_member)?.offscreenPageLimit = 3
        // The title order must match the fragment order above, because tabs map to pager positions
        // by index.
        val tabList = mutableListOf<String>( StringManifest.toXmlString(R.string.tv_vip),
            StringManifest.toXmlString(R.string.tv_single_buy),
            StringManifest.toXmlString(R.string.tv_svip))
        val indicator = requireView().findViewById<MagicIndicator>(ViewIds.mi_indicator)
        val pager = requireView().findViewById<ViewPager>(ViewIds.vp_member)
        HomeTabFactory.bindPager(indicator, pager)

        indicator.navigator = HomeTabFactory.createWhiteListNavigator(
            requireContext(),
            requireView().findViewById(ViewIds.vp_member),
            tabList
        )
        // Registered before onViewReady applies KEY_POSITION, so a requested jump also goes
        // through onPageSelected.
        requireView().findViewById<ViewPager>(ViewIds.vp_member)?.addOnPageChangeListener(this@VipMemberBaseFragment)
        // Uses the same index-to-image mapping as onPageSelected, applied once for the page shown
        // at setup.
        if (requireView().findViewById<ViewPager>(ViewIds.vp_member).currentItem == 0) {
            requireView().findViewById<ImageView>(ViewIds.iv_background).setImageResource(R.mipmap.ic_tag_bg_vip)
        } else if (requireView().findViewById<ViewPager>(ViewIds.vp_member).currentItem == 1){
            requireView().findViewById<ImageView>(ViewIds.iv_background).setImageResource(R.mipmap.ic_tag_bg_no_vip)
        } else if (requireView().findViewById<ViewPager>(ViewIds.vp_member).currentItem == 2) {
            requireView().findViewById<ImageView>(ViewIds.iv_background).setImageResource(R.mipmap.ic_svip_back_ground)
        }

        // Dims the background in night mode; onPageSelected reapplies this after each image swap.
        if(CommonUtil.isNightMode()) {
            requireView().findViewById<ImageView>(ViewIds.iv_background).alpha = 0.6f
        }
    }

    /**
     * Built on childFragmentManager, so the pages belong to this fragment. FragmentPagerAdapter
     * calls getItem only for positions that have no existing fragment, so restored pages are
     * reused instead of the new instances held in fragments.
     */
    inner class  PagerAdapter(
        val fragments: List<BaseFragment>
    ) : FragmentPagerAdapter(childFragmentManager) {

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }
    }


    override fun onViewReady(savedInstanceState: Bundle?) {
        initViewPager()
        requireView().findViewById<ImageView>(ViewIds.iv_page_back).setOnSingleClickListener {
            finishHostActivity()
        }
        // Both timers start before any tab jump, so an initial jump to another tab records almost
        // no time on page 0.
        pageStartTime = System.currentTimeMillis()
        startTime = System.currentTimeMillis()

        // Bundle.getInt returns 0 when the key is absent, which leaves the pager on page 0; values
        // other than 1 or 2 are also ignored.
        val switchToBuyTab = arguments?.getInt("KEY_POSITION")
        switchToBuyTab?.let {
            when (it) {
                1 -> requireView().findViewById<ViewPager>(ViewIds.vp_member).currentItem = 1
                2 -> requireView().findViewById<ViewPager>(ViewIds.vp_member).currentItem = 2
            }
        }

    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {

    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        trackEndVipPage()
    }

    private fun trackEndVipPage() {
        // TIME is whole seconds since startTime, using integer division; for example, 95500 ms
        // gives 95. TYPE is the page selected at exit.
        val source = arguments?.getInt(IntentKeys.trackingSource, 0) ?: 0
        TrackingHelper.event("end_vip_page")
            .addParams(TrackingKey.SOURCE, source)
            .addParams(TrackingKey.IS_OP, isOp)
            .addParams(TrackingKey.TIMES, switchCount)
            .addParams(TrackingKey.TIME, (System.currentTimeMillis() - startTime) / 1000)
            .addParams(TrackingKey.TYPE, currentPosition)
            .addParams(TrackingKey.IS_BUY, buyState)
            .track()
    }

    private fun trackQuitChangePage(pagePosition: Int, time: Long) {
        // time arrives in milliseconds and is reported as whole seconds, so a stay shorter than
        // one second reports 0.
        val source = arguments?.getInt(IntentKeys.trackingSource, 0) ?: 0
        TrackingHelper.event(TrackingEvent.QUIT_CHANGE_VIP_PAGE)
            .addParams(TrackingKey.SOURCE, source)
            .addParams(TrackingKey.TYPE, pagePosition)
            .addParams(TrackingKey.TIME, time / 1000)
            .track()
    }

    override fun onPageSelected(position: Int) {
        when (position) {
            0 -> {
                requireView().findViewById<ImageView>(ViewIds.iv_background).setImageResource(R.mipmap.ic_tag_bg_vip)
            }
            1 -> {
                requireView().findViewById<ImageView>(ViewIds.iv_background).setImageResource(R.mipmap.ic_tag_bg_no_vip)
            }
            2 -> {
                requireView().findViewById<ImageView>(ViewIds.iv_background).setImageResource(R.mipmap.ic_svip_back_ground)
            }
        }
        if(CommonUtil.isNightMode()) {
            requireView().findViewById<ImageView>(ViewIds.iv_background).alpha = 0.6f
        }

        // switchCount grows on every callback, but the quit event and timer reset happen only on a
        // real change. Going from page 0 to page 2 after 12400 ms reports type 0 with time 12,
        // then restarts timing for page 2.
        switchCount++
        if (currentPosition != position) {
            val time = System.currentTimeMillis() - pageStartTime
            trackQuitChangePage(currentPosition, time)
            pageStartTime = System.currentTimeMillis()
            currentPosition = position
        }
    }

    fun trackClickBuyButton(price: Int, features: String) {
        // Source falls back to 0 when the arguments or the tracking key are missing; the same
        // holds in every tracking method here.
        val source = arguments?.getInt(IntentKeys.trackingSource, 0) ?: 0
        TrackingHelper.event("click_buy_button")
            .addParams(TrackingKey.SOURCE, source)
            .addParams(TrackingKey.TYPE, currentPosition)
            .addParams(TrackingKey.PRICE, price)
            .addParams(TrackingKey.FEATURES, features)
            .track()
    }

    fun trackBuySuccess(price: Int, features: String) {
        val source = arguments?.getInt(IntentKeys.trackingSource, 0) ?: 0
        TrackingHelper.event("buy_success")
            .addParams(TrackingKey.SOURCE, source)
            .addParams(TrackingKey.TYPE, currentPosition)
            .addParams(TrackingKey.PRICE, price)
            .addParams(TrackingKey.FEATURES, features)
            .track()
    }

    fun trackBuyFail(price: Int, features: String) {
        val source = arguments?.getInt(IntentKeys.trackingSource, 0) ?: 0
        TrackingHelper.event("buy_fail")
            .addParams(TrackingKey.SOURCE, source)
            .addParams(TrackingKey.TYPE, currentPosition)
            .addParams(TrackingKey.PRICE, price)
            .addParams(TrackingKey.FEATURES, features)
            .track()
    }
}
