/*
 * Hosts the dress screen inside DressShopActivity as a two-page pager: page 0 is
 * DressMineFragment, given the space id, and page 1 is DressShopDetailFragment. The header swaps
 * between a my-wear submit button on page 0 and a coin view on page 1. The submit button checks
 * the title and description in the SpaceDecorState it shares with the activity before asking the
 * activity to submit. The activity reaches the pages through pushDecorationsToDetail, callJsOnWear
 * and onActivityResult, which index the fragments list directly, so the mine-then-shop order built
 * in initPager must be kept.
 */
package app.dress.mine

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.api.IntentKeys
import app.home.tab.HomeTabFactory
import app.space.decor.SpaceDecorState
import app.ui.base.BaseFragment
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.model.CategoryBean
import com.valtemex.melody.api.restapi.model.HomeCategoryListBean
import com.valtemex.melody.api.restapi.requestbody.H5NotifyItemBody
import com.valtemex.melody.ui.shop.DressShopActivity
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.weiget.NoScrollViewPager
import com.valtemex.melody.weiget.ui.user.UserCoinView
import androidx.fragment.app.FragmentPagerAdapter
import net.lucode.hackware.magicindicator.MagicIndicator

class DressShopFragment : BaseFragment(), ViewPager.OnPageChangeListener {
    /**
     * Read from the "key_space_id" argument, 0 when absent, and passed on to page 0.
     */
    private var spaceId = 0L
    private var viewModel: SpaceDecorState? = null

    private val fragments = arrayListOf<BaseFragment>()
    private var pagerAdapter: DressShopPagerAdapter? = null

    override fun onViewReady(savedInstanceState: Bundle?) {
        spaceId = arguments?.getLong("key_space_id", 0) ?: 0
        // The context is cast to DressShopActivity, so this fragment cannot be hosted by any other
        // activity, and the view model is the activity-scoped instance.
        viewModel = androidx.lifecycle.ViewModelProvider(requireContext() as DressShopActivity).get(SpaceDecorState::class.java)
        // initPager must run before initHeader, which may move the pager to page 1 and needs the
        // adapter set. setMyWearEnabled(false) runs last and dims the button until the host
        // enables it.
        initPager()
        initHeader()
        observeRefresh()
        setMyWearEnabled(false)
    }

    /**
     * 绑定购买后刷新金币
     */
    private fun observeRefresh() {
        // The observer is tied to this fragment's lifecycle, and view?. skips the refresh when an
        // event arrives while there is no view.
        LiveEventBus.get().with("KEY_REFRESH_BY_BUY").observe(this) {
//            刷新金币
            view?.findViewById<UserCoinView>(ViewIds.ucv)?.updateCoin()
        }
    }

    private fun initHeader() {
        requireView().findViewById<ImageView>(ViewIds.iv_back).setOnSingleClickListener {
            finishHostActivity()
        }
        requireView().findViewById<TextView>(ViewIds.tv_my_wear).setOnSingleClickListener {
            // The title is checked first, then the description. Each one that is empty after
            // trimming shows its own toast and stops, so submitChanges runs only when both hold
            // text.
            val title = viewModel?.spaceTitle?.trim()

            if (title.isNullOrEmpty()) {
                TrendLog.e("Create", "用户修改没有写title!!")
                showToast(getString(R.string.szone_topic_empty))
                return@setOnSingleClickListener
            }
            Log.e("wear_edit", "initView: requestEditDesc:处理对应的编辑数据1")
            val description = viewModel?.spaceDescription?.trim()
            if (description.isNullOrEmpty()) {
                TrendLog.e("Create", "用户修改没有填写desc!!")
                showToast(getString(R.string.szone_desc_empty))
                return@setOnSingleClickListener
            }
            Log.e("wear_edit", "initView: 处理对应的编辑数据2")

            Log.e("wear_edit", "initView: 开始进行请求")
            (requireContext() as DressShopActivity).submitChanges()
        }
        // Shows the cached account coin at once (0 when missing); updateCoin then refreshes it.
        requireView().findViewById<UserCoinView>(ViewIds.ucv).showCoin(
            AccountManager.getCurrentUserInfo().account?.coin ?: 0L
        )
        requireView().findViewById<UserCoinView>(ViewIds.ucv).updateCoin()
        requireView().findViewById<NoScrollViewPager>(ViewIds.vp_all).setNoScroll(true)
        // The argument is read untyped, so only an Int 1 selects the shop page; a Long 1L is not
        // equal to 1 and leaves the pager on page 0.
        val pos = arguments?.get("KEY_POSITION") ?: 0
        if (pos == 1) {
            try {
                requireView().findViewById<NoScrollViewPager>(ViewIds.vp_all).currentItem = 1
            } catch (e: Throwable) {
            }
        }
    }

    /**
     * 初始化ViewPager
     */
    private fun initPager() {
        // Clearing first keeps a repeated call from adding duplicate pages.
        fragments.clear()
        fragments.add(DressMineFragment().apply {
            arguments = Bundle().apply {
                putLong("key_space_id", spaceId)
                putInt(IntentKeys.spaceType, 0)
            }
        })
        fragments.add(DressShopDetailFragment())
        // Without a view, the method returns with the list filled but no adapter attached.
        val nsVs = view?.findViewById<NoScrollViewPager>(ViewIds.vp_all) ?: return
        pagerAdapter = DressShopPagerAdapter(fragments)
        nsVs.adapter = pagerAdapter

        val wearShopIndicate = requireView().findViewById<MagicIndicator>(ViewIds.mi_header_indicate)
        // Tab beans follow the pager order: my dress first (id 2), then the dress shop (id 1).
        wearShopIndicate.navigator = HomeTabFactory.createBeanTabNavigator(
            context, nsVs, HomeCategoryListBean().apply {
                this.tabs = arrayListOf<CategoryBean>().apply {
                    add(CategoryBean().apply {
                        id = 2
                        name = StringManifest.toXmlString(R.string.my_dress)
                    })
                    add(CategoryBean().apply {
                        id = 1
                        name = StringManifest.toXmlString(R.string.dress_shop)
                    })
                }
            }
        )
        // With only two pages, a limit of 2 keeps both fragments alive, so the shop WebView
        // survives tab switches.
        nsVs.offscreenPageLimit = 2
        HomeTabFactory.bindPager(
            requireView().findViewById(ViewIds.mi_header_indicate),
            requireView().findViewById(ViewIds.vp_all)
        )
        nsVs.addOnPageChangeListener(this)
        // Sets the page-0 header by hand, because ViewPager does not call onPageSelected for the
        // initial page.
        requireView().findViewById<TextView>(ViewIds.tv_my_wear).visibility = View.VISIBLE
        requireView().findViewById<UserCoinView>(ViewIds.ucv).visibility = View.GONE

    }

    /**
     * 发送佩戴项到详情
     */
    fun pushDecorationsToDetail(decorations: List<H5NotifyItemBody>?) {
        (fragments[1] as? DressShopDetailFragment)?.pushDecorations(decorations)
    }

    /**
     * 调用JS
     */
    fun callJsOnWear(functionName: String) {
        // Failures from the index access and the hard cast are swallowed, so the call then does
        // nothing.
        try {
            (fragments[1] as DressShopDetailFragment)?.callJs(functionName)
        } catch (e: Throwable) {
        }
    }

    /**
     * 设置我的佩戴是否可用
     */
    fun setMyWearEnabled(enabled: Boolean) {
        // requireView throws while no view exists, and the catch turns the call into a no-op. Only
        // the alpha changes (1.0 or 0.5); the click listener stays attached either way.
        try {
            val findViewById = requireView().findViewById<TextView>(ViewIds.tv_my_wear)
            if (enabled) {
                findViewById.alpha = 1.0f
            } else {
                findViewById.alpha = 0.5f
            }
        } catch (e: Throwable) {
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("dressShop", "onActivityResult: 2")
        try {
            Log.e("dressShop", "onActivityResult: 3")
            // Results are forwarded only to page 0, and any failure there is swallowed.
            fragments[0].onActivityResult(requestCode, resultCode, data)
        } catch (e: Throwable) {

        }
    }

    override fun getPageName(): String = "DressShopFragment"
    override fun onPageScrollStateChanged(state: Int) = Unit

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit

    override fun onPageSelected(position: Int) {
        // Page 0 is told whether it is now the visible page, and then the header swaps: position 1
        // shows coins and hides my-wear, and every other position does the reverse.
        try {
            (fragments[0] as? DressMineFragment)?.refreshCurrentPage(position == 0)
        } catch (e: Throwable) {
        }
        if (position == 1) {
            requireView().findViewById<UserCoinView>(ViewIds.ucv).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.tv_my_wear).visibility = View.GONE
        } else {
            requireView().findViewById<UserCoinView>(ViewIds.ucv).visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.tv_my_wear).visibility = View.VISIBLE
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_wear_shop
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class DressShopPagerAdapter(val fms: ArrayList<BaseFragment>) :
        FragmentPagerAdapter(childFragmentManager) {
        /**
         * getItem hands back the prebuilt instances from fms rather than creating new ones, so the
         * list order is the page order.
         */
        override fun getCount() = fms.size

        override fun getItem(position: Int): Fragment = fms[position]
    }

}
