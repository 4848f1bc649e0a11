/*
 * Shows a list of child fragments in a ViewPager linked to a MagicIndicator, and tells each child
 * that implements OnVisibilityListener when it is shown or hidden. A subclass supplies the
 * navigator and calls setFragments, which replaces the list and rebuilds the adapter and the
 * indicator binding. View lookups go through a cache keyed by view id, which onDestroyView clears.
 */
package app.discovery

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import app.ui.base.BaseFragment
import com.pelroza.space.R
import com.valtemex.melody.weiget.adapter.DefaultEmptyView
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.abs.IPagerNavigator

abstract class BaseTabFragment : BaseFragment(), ViewPager.OnPageChangeListener {
    /**
     * The adapter reads this list for its count and items, so it must be filled before initView
     * sets the adapter.
     */
    @get:JvmName("fragmentsValue") protected val fragments = ArrayList<Fragment>()
    private var emptyView: DefaultEmptyView? = null
    abstract fun createNavigator(): IPagerNavigator
    abstract fun initData()
    fun refresh() {}
    inner class FragmentTabAdapter : FragmentStatePagerAdapter(childFragmentManager) {
        override fun getCount(): Int = fragments.size
        override fun getItem(position: Int): Fragment = fragments[position]
        override fun saveState(): Parcelable? = super.saveState()
            ?.let { it as? Bundle }
            ?.let {
                // Setting "states" to null removes the saved child fragment states from the
                // adapter's bundle, so restored pages start without their earlier state.
                it.putParcelableArray("states", null)
                it
            }
    }
    override fun getLayoutId(): Int = R.layout.fragment_base_tab
    private fun initView(notifyFirst: Boolean) {
        findCachedView(com.valtemex.melody.R.id.vp)?.let { it as ViewPager }?.apply {
            adapter = FragmentTabAdapter()
            (findCachedView(com.valtemex.melody.R.id.mi_indicator) as MagicIndicator).navigator = createNavigator()
            // Keeps up to three pages on each side of the current one alive.
            offscreenPageLimit = 3
            // Clearing first stops repeated setFragments calls from stacking duplicate listeners,
            // this fragment included.
            clearOnPageChangeListeners()
            ViewPagerHelper.bind(findCachedView(com.valtemex.melody.R.id.mi_indicator) as MagicIndicator, this)
            addOnPageChangeListener(this@BaseTabFragment)
            if (notifyFirst) {
                // Posting waits until the pager has been laid out, and only the first page is told
                // because ViewPager does not call onPageSelected for the initial page.
                post { notifyFirstFragmentVisible() }
            }
        }
    }

    // 通知第一个子页面可见
    private fun notifyFirstFragmentVisible() {
        if (fragments.isNotEmpty() && fragments[0] is OnVisibilityListener) {
            (fragments[0] as OnVisibilityListener).onVisibilityChanged(true)
        }
    }
    override fun onViewReady(savedInstanceState: Bundle?) {}
    /**
     * isNeedEmpty only decides whether the first child gets an initial visible notification.
     */
    fun setFragments(newFragments: List<Fragment>, isNeedEmpty: Boolean) {
        fragments.apply {
            clear()
            addAll(newFragments)
        }
        initView(isNeedEmpty)
    }
    fun getFragments(): ArrayList<Fragment> = fragments
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    /**
     * With three fragments and position 1, fragment 1 gets true and fragments 0 and 2 get false.
     * runCatching swallows any exception a listener throws.
     */
    override fun onPageSelected(position: Int) {
        runCatching {
            fragments.forEachIndexed { index, fragment ->
                (fragment as? androidx.fragment.app.Fragment)?.let {
                    if (it is OnVisibilityListener) {
                        if (index == position) {
                            it.onVisibilityChanged(true)
                        } else {
                            it.onVisibilityChanged(false)
                        }
                    }
                }
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {}

    companion object {
        const val KEY_CATEGORY_ID = "categoryId"
        const val KEY_CATEGORY_NAME = "categoryName"
    }
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun clearViewCache() {
        viewCache.clear()
    }

    // 带缓存的 View 查找方法
    override fun findCachedView(id: Int): View? {
        // On a miss it searches the current view and caches only non-null results, so an id that
        // is not found is searched again on every call.
        return viewCache[id] ?: run {
            val view = view?.findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
            view
        }
    }
    /**
     * Clearing the cache drops references to the destroyed views, so lookups after the view is
     * recreated find the new ones.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // 手动清理缓存
        clearViewCache()
    }
}
