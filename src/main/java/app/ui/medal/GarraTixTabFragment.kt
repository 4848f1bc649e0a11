/*
 * Builds the wear-center screen for one userId taken from the arguments. It sets the back button,
 * the title and the rules button, then observes and requests the category tabs from
 * GarraTixViewModel. Each successful tab result replaces tabFragments with one list fragment per
 * category. It then re-attaches the ViewPager adapter, the MagicIndicator navigator and the page
 * listeners. The title depends on whether userId matches the signed-in account, and the
 * page-change callbacks are registered but empty.
 */
package app.ui.medal

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.api.IntentKeys
import app.home.tab.HomeTabFactory
import app.ui.base.BaseFragment
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.model.HomeCategoryListBean
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.log.StringManifest
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper

/**
 * Hosts one GarraTixListFragment per category tab, all for the same userId.
 */
class GarraTixTabFragment : BaseFragment(), ViewPager.OnPageChangeListener {
    private var viewModel: GarraTixViewModel? = null
    private var categoryBean: HomeCategoryListBean? = null
    private var userId: Long = 0

    override fun getLayoutId(): Int = R.layout.fragment_wear_center

    override fun getPageName(): String = "GarraTixTabFragment"

    /**
     * Shared between updateTabs, which replaces its contents, and TabPagerAdapter, which reads it
     * directly for count and items.
     */
    val tabFragments = ArrayList<BaseFragment>()

    override fun onViewReady(savedInstanceState: Bundle?) {
        userId = arguments?.getLong(IntentKeys.userId) ?: 0L
        initViewModel()
        initTitleBar()
        observeCategories()
        fetchCategories()
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this)[GarraTixViewModel::class.java]
    }

    private fun initTitleBar() {
        view?.findViewById<ImageView>(ViewIds.iv_back)?.setOnSingleClickListener {
            finishHostActivity()
        }
        // Any userId other than the current account's, including the 0 used when the argument is
        // missing, gets the other-user title.
        if (userId != AccountManager.getCurrentUserInfo().userId) {
            view?.findViewById<TextView>(ViewIds.tv_title)?.text =
                StringManifest.toXmlString(R.string.his_wear_center)
        } else {
            view?.findViewById<TextView>(ViewIds.tv_title)?.text =
                StringManifest.toXmlString(R.string.wear_center)
        }

        view?.findViewById<ImageView>(ViewIds.iv_explain)?.setOnSingleClickListener {
            CommonUtil.openUrl(
                requireContext(), "https://app.example/badge/text", "成就徽章规则说明"
            )
        }
    }

    private fun observeCategories() {
        viewModel?.tabsResult?.observe(this) {
            if (it.isSuccess && it.result != null) {
                it.result?.let { categories ->
                    categoryBean = categories
                    // The tab index is passed as pageNum, and every child receives the same userId
                    // as this screen.
                    val list = ArrayList<BaseFragment>()

                    // If tabs is null, the list stays empty and the pager is rebuilt with zero
                    // pages.
                    categoryBean?.tabs?.forEachIndexed { index, categoryBean ->
                        list.add(GarraTixListFragment().apply {
                            arguments = Bundle().apply {
                                putLong(IntentKeys.categoryId, categoryBean.id)
                                putString(IntentKeys.categoryName, categoryBean.name)
                                putLong(IntentKeys.userId, userId)
                                putInt(IntentKeys.pageNum, index)
                            }
                        })
                    }
                    updateTabs(list)
                }
            }
        }
    }

    /**
     * Clearing before adding keeps the adapter count equal to the new tab list rather than an
     * accumulation of earlier results.
     */
    private fun updateTabs(list: List<BaseFragment>) {
        tabFragments.clear()
        tabFragments.addAll(list)
        setupViewPager()
    }

    private fun setupViewPager() {
        // When the view is gone, tabFragments is still replaced but no pager is rebuilt.
        if (view?.findViewById<ViewPager?>(ViewIds.vp) == null) return
        view?.findViewById<ViewPager?>(ViewIds.vp)?.adapter = TabPagerAdapter()
        // Built from the same categoryBean that produced tabFragments, so indicator entries and
        // pages line up by index.
        view?.findViewById<MagicIndicator?>(ViewIds.mi_indicator)?.navigator =
            HomeTabFactory.createBeanIndicatorNavigator(
                context, view?.findViewById<ViewPager>(ViewIds.vp)!!, categoryBean
            )
        // Keeps two pages on each side of the current one alive, so up to five list fragments hold
        // their state at once.
        view?.findViewById<ViewPager?>(ViewIds.vp)?.offscreenPageLimit = 2
        // Listeners are cleared before ViewPagerHelper.bind and addOnPageChangeListener, so
        // repeated tab results do not stack duplicate listeners.
        view?.findViewById<ViewPager?>(ViewIds.vp)?.clearOnPageChangeListeners()
        ViewPagerHelper.bind(
            view?.findViewById<MagicIndicator?>(ViewIds.mi_indicator),
            view?.findViewById<ViewPager?>(ViewIds.vp)
        )
        view?.findViewById<ViewPager?>(ViewIds.vp)?.addOnPageChangeListener(this)
    }


    private fun fetchCategories() {
        viewModel?.loadTabInfo()
    }

    override fun onDestroyView() {
        super.onDestroyView()


    }


    /**
     * Returns the prebuilt fragment instances by position from tabFragments instead of creating
     * new ones, and relies on position being below tabFragments.size.
     */
    inner class TabPagerAdapter :
        androidx.fragment.app.FragmentPagerAdapter(childFragmentManager) {
        override fun getCount(): Int {
            return tabFragments.size
        }

        override fun getItem(position: Int): Fragment {
            return tabFragments[position]
        }
    }

    override fun onPageSelected(position: Int) {

    }

    override fun onPageScrolled(
        position: Int, positionOffset: Float, positionOffsetPixels: Int
    ) {

    }

    override fun onPageScrollStateChanged(state: Int) {

    }
}
