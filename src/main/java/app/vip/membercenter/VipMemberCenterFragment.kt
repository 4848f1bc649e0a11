/*
 * Shows the signed-in user's membership header and a two-page pager: page 0 holds the user's own
 * privileges and page 1 holds privileges bought separately. onViewReady sets things up in order:
 * view model, header, pager, then an event-bus observer. When the observer's event is posted, it
 * refetches the profile, stores it in AccountManager and redraws the header. Page changes tell the
 * host activity which bottom bar to show. The separately-bought page reports its chosen groups
 * through PrivilegeGroupsListener so the host can reprice, so the host must be
 * VipMemberCenterActivity.
 */
package app.vip.membercenter

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import app.api.DevConfig
import app.home.tab.HomeTabFactory
import app.profile.viewmodel.UserProfileViewModel
import app.ui.base.BaseFragment
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.model.vip.IndependentPrivilegeGroupBean
import com.valtemex.melody.ui.user.vip_center.VipMemberCenterActivity
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.TimeUtils
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.router.Routers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.lucode.hackware.magicindicator.MagicIndicator

class VipMemberCenterFragment : BaseFragment(), ViewPager.OnPageChangeListener {

    /**
     * Stays null until initViewModel runs in onViewReady; the refresh observer does nothing while
     * it is null.
     */
    var viewModel: UserProfileViewModel? = null

    /**
     * Comes from the "KEY_POSITION" argument; 1 opens the second page, and any other value leaves
     * the first page showing.
     */
    var pagePosition = 0

    /**
     * Built once so the same instance becomes page 1. The callback is set again in instantiateItem
     * because childFragmentManager can hand back a restored fragment instead of this one.
     */
    val privilegeFragment = SeparatelyScrollFragment().apply {
        listCallback = PrivilegeGroupsListener(this)
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun bindUserInfo() {
        requireView().findViewById<ImageView>(ViewIds.iv_title_avatar).loadAvatar(AccountManager.getCurrentUserInfo().avatar)
        requireView().findViewById<TextView>(ViewIds.tv_nick_name).text = AccountManager.getCurrentUserInfo().nickname
        // A null vip hides the expiry line; otherwise the line shows the formatted expireTime.
        AccountManager.getCurrentUserInfo().vip?.let {
            requireView().findViewById<TextView>(ViewIds.tv_member_desc).text = StringManifest.toXmlString(R.string.member_privilege_is_to_, TimeUtils.formatDateTime(it.expireTime))
        } ?: run {
            requireView().findViewById<TextView>(ViewIds.tv_member_desc).visibility = View.GONE
        }
        // 0 hides the badge, 1 shows the VIP icon, and any other value (for example 2) shows the
        // SVIP icon.
        val vipLevelInfo = AccountManager.getCurrentUserInfo().vipLevelInfo
        if (vipLevelInfo == 0) {
            requireView().findViewById<ImageView>(ViewIds.iv_vip).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(ViewIds.iv_vip).visibility = View.VISIBLE
            if (vipLevelInfo == 1) {
                requireView().findViewById<ImageView>(ViewIds.iv_vip).setImageResource(R.mipmap.ic_vip_fgo_icon)
            } else {
                requireView().findViewById<ImageView>(ViewIds.iv_vip).setImageResource(R.mipmap.ic_svip_fgo_icon)
            }
        }
        requireView().findViewById<TextView>(ViewIds.tv_contact_custom).setOnSingleClickListener {
            // The contact page address depends on DevConfig.isDebugService.
            val pageUrl = if (DevConfig.isDebugService) {
                "http://dev.service.example/about/contact"
            } else {
                "https://service.example/about/contact"
            }
            Routers.toDataWebView(requireContext(), pageUrl, "联系客服")
        }
        //  判断会员等级或者vip背景
        if (AccountManager.getCurrentUserInfo().vipLevelInfo <=1) {
            // Levels 0 and 1 get this background, purple text and the "more pay" wording; level 2
            // and above take the else branch. Both branches open the member page with 0.
            requireView().findViewById<View>(ViewIds.bg_title_layout).background = resources.getDrawable(R.mipmap.ic_nvip_background)
            val payTextView = requireView().findViewById<TextView>(ViewIds.tv_pay)
            payTextView.setTextColor(resources.getColor(R.color.home_color_694bff))
            payTextView.text = StringManifest.toXmlString(R.string.more_pay_has_gift)
            payTextView.setOnSingleClickListener {
                Routers.toMemberPage(requireContext(), 0)
            }
        } else {
            requireView().findViewById<View>(ViewIds.bg_title_layout).background = resources.getDrawable(R.mipmap.ic_svip_back_ground)
            val payTextView = requireView().findViewById<TextView>(ViewIds.tv_pay)
            payTextView.setTextColor(resources.getColor(R.color.text_color_fcb809))
            payTextView.text = StringManifest.toXmlString(R.string.soon_pay_more)
            payTextView.setOnSingleClickListener {
                Routers.toMemberPage(requireContext(), 0)
            }
        }
        // 会员周报
        requireView().findViewById<LinearLayout>(ViewIds.ll_check_member_weekly).setOnSingleClickListener {
            Routers.toDataWebView(requireContext(), "https://game.service.example/member/weekly", StringManifest.toXmlString(R.string.member_weekly), true)
        }
    }

    private fun initObserver() {
        // Each post of this key triggers a profile reload. The user info is replaced before
        // bindUserInfo runs, so the header shows the new data.
        LiveEventBus.get().with("KEY_REFRESH_USER_PAY_INFO").observe(this) {
            // Reload the profile and refresh the header; failures are swallowed
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                runCatching {
                    val model = viewModel ?: return@launch
                    // A null response or a failed or empty result leaves the header unchanged.
                    model.requestUserProfileSync(null)?.also {
                        if (it.isSuccess && it.result != null) {
                            AccountManager.setCurrentUserInfo(it.result ?: return@launch)
                            bindUserInfo()
                        }
                    }
                }
            }
        }
    }

    private fun initViewModel() {
        // Scoped to this fragment, so the same instance is returned while the fragment lives.
        viewModel = ViewModelProvider(this)[UserProfileViewModel::class.java]
    }

    private fun initViewPager() {
        // List order fixes the page indices (0 = own privileges, 1 = separate purchase).
        // onPageSelected, KEY_POSITION and the titles array depend on that order.
        val pagers = mutableListOf<BaseFragment>().apply {
            add(VipPrivilegeFragment())
            add(privilegeFragment)
        }
        requireView().findViewById<ViewPager>(ViewIds.vp_member)?.let {
            it.adapter = PrivilegePagerAdapter(pagers)
        }
        // A limit of 2 with two pages keeps both pages created, so the separate-purchase page
        // keeps its state.
        requireView().findViewById<ViewPager>(ViewIds.vp_member)?.offscreenPageLimit = 2
        requireView().findViewById<ViewPager>(ViewIds.vp_member)?.addOnPageChangeListener(this)
        // Titles must stay in the same order as the pages.
        val titles = arrayOf(StringManifest.toXmlString(R.string.my_benifit), StringManifest.toXmlString(R.string.seperate_buy))
        val mTitles = arrayListOf(*titles)
        val magicIndicator = requireView().findViewById<MagicIndicator>(ViewIds.mi_indicator)
        HomeTabFactory.bindPagerScroll(magicIndicator, requireView().findViewById(ViewIds.vp_member))

        magicIndicator.navigator = HomeTabFactory.createListNavigator(
            requireContext(),
            requireView().findViewById(ViewIds.vp_member),
            mTitles
        )

    }

    override fun onViewReady(savedInstanceState: Bundle?) {

        // The back icon closes the whole host activity, not just this fragment.
        requireView().findViewById<ImageView>(ViewIds.iv_page_back).setOnSingleClickListener {
            finishHostActivity()
        }

        // The view model must exist before the observer can reload the profile; the other steps
        // need the inflated view that onViewReady provides.
        initViewModel()
        bindUserInfo()
        initViewPager()
        initObserver()
        // In night mode the header background is dimmed to 60% opacity.
        if (CommonUtil.isNightMode()) {
            requireView().findViewById<View>(ViewIds.bg_title_layout).alpha = 0.6f
        }
        // A missing argument falls back to 0, the first page.
        pagePosition = arguments?.getInt("KEY_POSITION")?: 0
        if (pagePosition== 1) {
            requireView().findViewById<ViewPager>(ViewIds.vp_member).currentItem = 1
            requireView().findViewById<MagicIndicator>(ViewIds.mi_indicator).navigator.onPageScrollStateChanged(1)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_vip_member_center
    }

    override fun getPageName(): String {
        return "VipMemberCenterFragment"
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {

    }

    /**
     * Page 0 shows the host's bottom bar and page 1 its separate-payment bar. The cast requires
     * the context to be VipMemberCenterActivity.
     */
    override fun onPageSelected(position: Int) {
        if (position == 0) {
            (requireContext() as VipMemberCenterActivity).showBottomBar()
        } else {
            (requireContext() as VipMemberCenterActivity).showIndependentPay()
        }
    }


    override fun onPageScrollStateChanged(state: Int) {

    }


    /**
     * Serves the fixed list built in initViewPager; getItem hands out those same instances.
     */
    inner class PrivilegePagerAdapter(
        val fragmentList: List<BaseFragment>
    ): FragmentPagerAdapter(childFragmentManager) {
        override fun getCount(): Int {
            return fragmentList.size
        }

        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        /**
         * The fragment returned may be one the manager restored, so the pricing callback is
         * reattached here.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val item = super.instantiateItem(container, position)
            if (item is SeparatelyScrollFragment) {
                item.listCallback = PrivilegeGroupsListener(item)
            }
            return item
        }
    }

    /**
     * Used as SeparatelyScrollFragment.listCallback. Each call passes the group list to the host's
     * recalculatePrice. The fragment must be attached to VipMemberCenterActivity when it is
     * invoked.
     */
    class PrivilegeGroupsListener(private val fragment: SeparatelyScrollFragment) : (List<IndependentPrivilegeGroupBean>) -> Unit {
        override fun invoke(p1: List<IndependentPrivilegeGroupBean>) {
            (fragment.activity as VipMemberCenterActivity).recalculatePrice(p1)
        }

    }
}
