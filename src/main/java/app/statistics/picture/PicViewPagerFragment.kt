/*
 * Pages through CardMediaBean pictures, one PicStaticFragment per page. The first list comes from
 * the arguments or from the shared StatisticsViewModel, depending on a flag. Each page change
 * picks a direction, and near either end loadAdjacentPictures asks localViewModel for more. cardId
 * serves as the forward cursor and sourceType as the backward cursor. observeImageList appends or
 * prepends the response into the adapter's list. loadingMore stops overlapping requests, and
 * loadDirection tells the observer which end receives the data.
 */
package app.statistics.picture

import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.api.IntentKeys
import app.ui.base.BaseFragment
import app.viewmodel.statistics.StatisticsViewModel
import com.pelroza.space.R
import com.valtemex.melody.R as MelodyR
import com.valtemex.melody.api.restapi.model.CardMediaBean
import com.valtemex.melody.ui.statistics.list.StatisticsListActivity
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.manager.ActivityStackManager

class PicViewPagerFragment : BaseFragment() {
    /**
     * Used as the pager's source only when fromViewModel is false.
     */
    private var pictures: ArrayList<CardMediaBean>? = null
    private var pendingRefresh: Boolean = false
    private var startIndex = 0
    /**
     * True from a request until its success or error arrives; loadAdjacentPictures skips new loads
     * while it is set.
     */
    var loadingMore: Boolean = false
    private var fromViewModel = false

    /**
     * 没有更多数据了
     */
    var noMorePrevious = false
    /**
     * Checked per direction before loading; noMorePrevious blocks backward loads and noMoreNext
     * blocks forward ones.
     */
    var noMoreNext = false
    /**
     * Forward cursor, seeded from the pageInfo argument and replaced by each forward response's
     * pageInfo when that is non-null.
     */
    private var cardId: String? = null

    /**
     * Backward cursor, seeded from firstPageInfo and advanced by backward responses.
     */
    private var sourceType: String? = null
    var sharedViewModel: StatisticsViewModel? = null
    /**
     * Last selected page; onPageSelected compares the new page against it to decide the direction.
     */
    private var currentPosition = 0
    private var canDownload = true
    /**
     * Set by loadPictures, read by the observer: positive means the response is appended,
     * otherwise it is prepended.
     */
    private var loadDirection = 1
    /**
     * Pages near either end trigger a load. Forward: 10 items at currentItem 8 gives 10 - 8 - 3 =
     * -1, which is below 0, so later items load. Backward: currentItem 2 gives -1, which is below
     * 0, so earlier items load.
     */
    private fun loadAdjacentPictures(dir: Int) {
        val vpMultiPic = requireView().findViewById<ViewPager2>(MelodyR.id.vp_multi_pic)
        val position = if (dir > 0) {
            (vpMultiPic.adapter?.itemCount
                ?: 0) - vpMultiPic.currentItem - 3
        } else {
            vpMultiPic.currentItem - 3
        }
        if (!loadingMore && (position < 0 && dir > 0 && !noMoreNext || position < 0 && dir < 0 && !noMorePrevious)) {
            loadPictures(
                null,
                dir
            )
        }
    }

    /**
     * Built directly rather than through ViewModelProvider; it serves only this fragment's paging
     * requests.
     */
    var localViewModel = StatisticsViewModel()
    private fun observeImageList() {
        localViewModel.getImageList().observeState(this) {
            onSuccess {
                loadingMore = false
                // The next request in this direction continues from the page just loaded.
                if (loadDirection > 0) cardId = it.pageInfo ?: cardId else sourceType = it.pageInfo ?: sourceType
                // A null list gives no items; a null content becomes an empty CardMediaBean, so
                // the inserted count always equals the list size.
                val data = it.list?.map { item -> item.content ?: CardMediaBean() } ?: emptyList()
                Log.i("TAG", "initObserver: data size = ${data.size}")
                val vpMultiPic = requireView().findViewById<ViewPager2>(MelodyR.id.vp_multi_pic)
                if (loadDirection > 0) {
                    // The size is taken before addAll, so the insert range starts at the old end:
                    // 10 items plus 5 loaded notifies an insert at 10 with count 5.
                    val size = (vpMultiPic.adapter as MultiPicPagerAdapter).pictures.size
                    ((vpMultiPic.adapter) as MultiPicPagerAdapter).pictures.addAll(data)
                    vpMultiPic.adapter?.notifyItemRangeInserted(
                        size, data.size
                    )
                } else {
                    (vpMultiPic.adapter as MultiPicPagerAdapter).pictures.addAll(0, data)
                    vpMultiPic.adapter!!.notifyItemRangeInserted(
                        0, data.size
                    )
                }
                // Resynced from the pager after the insert, so the next onPageSelected compares
                // against the pager's actual current item.
                currentPosition = vpMultiPic.currentItem
            }
            onError {
                // Clearing the flag lets the next page change retry; the cursors stay unchanged.
                loadingMore = false
                this@PicViewPagerFragment.showErrorToast(it)
            }
        }
    }

    /**
     * 绑定公共ViewModel到当前Fragment
     */
    private fun bindSharedViewModel() {
        // Prefers the view model of a live StatisticsListActivity, so image items can be shared
        // with it; otherwise falls back to a fragment-scoped instance.
        sharedViewModel = ActivityStackManager.findViewModelForActivity(
            StatisticsListActivity::class.java.name,
            StatisticsViewModel::class.java
        ) ?: ViewModelProvider(this)[StatisticsViewModel::class.java]
    }

    /**
     * The cursor is chosen by direction, and both flags are set before the request so the observer
     * handles the response correctly.
     */
    private fun loadPictures(before: Long?, dir: Int) {
        loadDirection = dir
        loadingMore = true
        localViewModel.loadImageList(before, if (dir > 0) cardId else sourceType, dir)
    }

    /**
     * Arguments are read and the shared view model is bound before setupViewPager, which needs
     * both; the observer is attached last.
     */
    override fun onViewReady(savedInstanceState: Bundle?) {
        pictures = arguments?.getParcelableArrayList(IntentKeys.picMultiArr)
        fromViewModel = arguments?.getBoolean(IntentKeys.useViewModelData) ?: false

        bindSharedViewModel()
        Log.e("keke", "onInit: 这里获取到了arrlist：${pictures.isNullOrEmpty()}")

        // When arguments exist but lack the key, getBoolean returns false; the true fallback
        // applies only when there are no arguments.
        canDownload = arguments?.getBoolean("key_can_download") ?: true
        startIndex = arguments?.getInt(IntentKeys.picPos) ?: 0
        cardId = arguments?.getString(IntentKeys.pageInfo)
        sourceType = arguments?.getString(IntentKeys.firstPageInfo)
        pictures?.forEach {
            Log.e("keke", "onInit: doInit = url is:${it.url}")
        }
        Log.e("keke", "onInit: str -- url change:$startIndex")
        setupViewPager()

        observeImageList()
    }

    private fun setupViewPager() {
        // Without a view there is nothing to page, so setup stops.
        val vpMultiPic = view?.findViewById<ViewPager2>(MelodyR.id.vp_multi_pic) ?: return
        // 设置适配器
        val pagerItems = ArrayList<CardMediaBean>()
        if (fromViewModel) {
            pagerItems.addAll(sharedViewModel?.getImageItems() ?: emptyList())
        } else {
            pagerItems.addAll(pictures ?: emptyList())
        }

        vpMultiPic.adapter = MultiPicPagerAdapter(pagerItems)

        // 设置初始位置
        vpMultiPic.setCurrentItem(startIndex, false)
        // Seeded so the first onPageSelected computes its direction from the starting page.
        currentPosition = startIndex
        vpMultiPic.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Moving to a lower index is backward; anything else is forward. For example,
                // going from 5 to 4 gives -1, and going from 4 to 5 gives 1.
                loadAdjacentPictures(if (currentPosition > position) -1 else 1)
                currentPosition = position
            }
        })
    }

    /**
     * The list is mutable and is shared with observeImageList, which inserts into it and then
     * notifies the insert ranges.
     */
    inner class MultiPicPagerAdapter(val pictures: ArrayList<CardMediaBean>) :
        FragmentStateAdapter(this@PicViewPagerFragment) {
        /**
         * Each page gets a new PicStaticFragment carrying its bean under picWatcherData.
         */
        override fun createFragment(position: Int): Fragment {
            val fragment = PicStaticFragment()
            fragment.arguments = Bundle()
            fragment.arguments?.putParcelable(IntentKeys.picWatcherData, pictures[position])
            return fragment
        }

        override fun getItemCount() = pictures.size
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_pucture_vp
    }

    override fun getPageName(): String {
        return "PicViewPagerFragment"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
