/*
 * Shows one discovery tab's list of zone cards, loading pages through a fragment-scoped
 * SilentZoneViewModel and storing the list as JSON in KVPrefs under a per-tab key. setupViews
 * reads the tab arguments, onViewReady fills the adapter from the cache, and loadData wires the
 * view-model observer and the event-bus listeners that drive refreshes. Each successful response
 * goes to handleSuccess, and pageIndex is then moved to the server's pageNo plus one. The selected
 * flag, set by onVisibilityChanged, decides whether load-more and refresh events fetch now or only
 * mark the tab stale through pageLoaded. Card exposure and click tracking runs beside the list and
 * reports each bean's exposure once.
 */
package app.discovery

import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.IntentKeys
import app.dorsaren.silentzone.requests.SilentZoneViewModel
import app.comment.input.SzonePostEvent
import app.szone.SzoneAdapter
import app.ui.base.BaseListFragment
import com.google.gson.Gson
import com.google.gson.internal.`$Gson$Types`
import com.pelroza.space.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.extension.trackWhenItemShow
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.utils.tracking.TrackingEvent
import com.valtemex.melody.utils.tracking.TrackingHelper
import com.valtemex.melody.utils.tracking.TrackingKey
import com.valtemex.melody.utils.tracking.TrackingSource
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.weiget.adapter.DefaultEmptyView
import java.lang.reflect.ParameterizedType

class SzoneListFragment : BaseListFragment<SzoneDetailBean>(),
    OnVisibilityListener {


    /**
     * Set true after each successful page and cleared when a refresh event arrives while the tab
     * is not selected; onVisibilityChanged reads it when the tab is shown.
     */
    private var pageLoaded = false
    /**
     * Comes from the categoryId argument and is sent with every page request; the value 1 switches
     * the empty text to the no-subscription message.
     */
    private var zoneType: Long = 0
    private var viewModel: SilentZoneViewModel? = null

    /**
     * Written only by onVisibilityChanged; loadMoreData and the refresh_szone_list listener only
     * fetch when it is true.
     */
    var selected: Boolean = false


    /**
     * Used in cacheKey and as the TAB tracking value, and kept in the arguments across state saves
     * so the cache key stays the same.
     */
    private var tabName = ""
    private var sourceName = ""
    /**
     * Holds -1 until setupViews runs, after which a missing pageNum argument gives 0; it is
     * reported as the page index of the home success event.
     */
    private var tabIndex = -1

    override fun getNoDataText(): CharSequence = if (zoneType == 1L) {
            getString(R.string.no_subscribe)
        } else {
            getString(R.string.home_empty)
        }


    public override fun handleSuccess(originList: List<SzoneDetailBean>, hasNext: Boolean?) {
        super.handleSuccess(originList, hasNext)
        pageLoaded = true
        // PAGE_INDEX is pageIndex minus one, read before the loadData observer resets pageIndex
        // from the server's pageNo.
        TrackingHelper.event(TrackingEvent.REQ_SUCCESS_S_ZONE_PAGE)
            .addParams(TrackingKey.TIME, System.currentTimeMillis())
            .addParams(TrackingKey.PAGE_INDEX, pageIndex - 1)
            .addParams(TrackingKey.SOURCE, TrackingSource.HOME_PAGE)
            .track()
        // The layout-time exposure sweep is only scheduled when pageIndex reads 2 here; cards
        // shown on later pages are reported through the scroll callback from trackVisibleItems.
        if (pageIndex == 2) {
            scheduleVisibleTracking()
        }
    }

    /**
     * Uses the parent fragment's SilentZoneViewModel, a different instance from the one loadData
     * makes for this fragment, and asks it for the category list.
     */
    override fun getEmptyButtonAction(): (() -> Unit)? = {
            val ownerActivity = parentFragment as ViewModelStoreOwner
            ViewModelProvider(ownerActivity).get(SilentZoneViewModel::class.java).requestHomeCategoryList()
        }

    override fun createEmptyView(): DefaultEmptyView {
        val emptyView = super.createEmptyView()
        // Re-runs the parent's initData only when the parent is a DiscoveryTabFragment; any other
        // parent makes the refresh click do nothing.
        emptyView.onRefreshClick = {
            when (parentFragment) {
                is DiscoveryTabFragment -> (parentFragment as? DiscoveryTabFragment)?.initData()
                else -> {
                }
            }
        }
        return emptyView

    }

    override fun setupViews() {
        super.setupViews()
        val args = arguments
        zoneType = args?.getLong(IntentKeys.categoryId, 0) ?: 0
        tabName = args?.getString(IntentKeys.categoryName, "") ?: ""
        tabIndex = args?.getInt(IntentKeys.pageNum, 0) ?: 0
        // Posted so the scroll-exposure hook is attached once the RecyclerView has been laid out.
        view?.findViewById<RecyclerView>(com.valtemex.melody.R.id.rv)?.let {
            it.post { trackVisibleItems(this) }
        }
    }

    /**
     * 是否开启数据缓存
     */
    override fun shouldCacheData(): Boolean = true

    /**
     * Tabs with the same name share one cache entry; an empty tabName still gives a valid key
     * ending in the underscore.
     */
    override val cacheKey: String
        get() = "DiscoverCacheData_$tabName"

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)
        if (shouldCacheData()) {
            Log.i("TAG", "BaseList : restoreCache")
            // A missing entry falls back to "[]", which parses to an empty list and clears the
            // adapter.
            val data = KVPrefs.getString(cacheKey, "[]")
            // Builds the ArrayList<SzoneDetailBean> type at runtime because Gson cannot see the
            // element type of a generic list on its own.
            val type: ParameterizedType = `$Gson$Types`.newParameterizedTypeWithOwner(
                null,
                ArrayList::class.java,
                SzoneDetailBean::class.java
            )
            // Cached JSON that fails to parse is ignored, so the adapter keeps whatever it held
            // before.
            runCatching {
                val dataList: List<SzoneDetailBean> = Gson().fromJson(data, type)
                adapter2.setNewData(dataList.toMutableList())
            }

        }
    }


    override fun createAdapter(): BaseQuickAdapter<SzoneDetailBean, BaseQuickViewHolder> {

        val rvAdapter = SzoneAdapter(requireContext()).apply {
            // runCatching swallows a stale or out-of-range position, so a bad click neither counts
            // a view nor navigates.
            setOnItemClickListener { adapter, view, position ->
                kotlin.runCatching {
                    val szoneDetailBean = adapter2.data[position]
                    // A card with no owner counts as someone else's; a pv of 10 shows as 11 before
                    // the detail page opens.
                    if (szoneDetailBean.owner?.userId != AccountManager.getCurrentUserInfo().userId) {
                        szoneDetailBean.pv += 1
                        adapter2.notifyItemChanged(position)
                    }
                    Routers.toDorsaRenPage(
                        context = requireActivity(),
                        spaceId = szoneDetailBean.id,
                        mainColor = szoneDetailBean.mainColor,
                        from = TrackingSource.FROM_HOME,
                        detailZoneBean = szoneDetailBean,
                    )
                    trackClick(szoneDetailBean, position)
                }
            }
        }

        return rvAdapter
    }

    override fun loadData() {
        // The tracking source is read here rather than in setupViews, so it is empty for any
        // tracking done before loadData runs.
        sourceName = arguments?.getString(IntentKeys.trackingSource, "") ?: ""
        // Scoped to this fragment, so each tab keeps its own list LiveData.
        viewModel = ViewModelProvider(this).get(SilentZoneViewModel::class.java)
        viewModel?.szoneDetailList?.observe(
            viewLifecycleOwner
        ) {
            if (it.isSuccess && it.result != null) {
                // The server's endHint becomes the empty text, with home_empty as the fallback.
                setEmptyText(it.result?.endHint ?: getString(R.string.home_empty))
                handleSuccess(it.result!!.list, it.result?.hasNext)
                // A null or zero pageNo leaves pageIndex as it is; pageNo 3 sets the next request
                // to page 4.
                if (it.result?.pageNo != null && it.result?.pageNo != 0) {
                    pageIndex = it.result!!.pageNo + 1
                }
                trackPageSuccess(System.currentTimeMillis(), tabIndex)
            } else {
                handleFail(it.exception)
            }
        }
        // Puts the new post at the front of hotPosts on every card whose id matches, and notifies
        // every row, matched or not.
        LiveEventBus.get().with("szone_send_post")
            .observe(viewLifecycleOwner) {
                if (it is SzonePostEvent) {
                    val list = adapter2.data
                    list.forEachIndexed { index, szoneDetailBean ->
                        if (it.szoneId == szoneDetailBean.id) {
                            szoneDetailBean.hotPosts.add(0, it.post.toSzoneHotPostBean())
                        }
                        adapter2.notifyItemChanged(index)
                    }

                }
            }
        // Refreshes whether or not the tab is selected.
        LiveEventBus.get().with("ON_PV_BANNED")
            .observe(viewLifecycleOwner) {
                    refreshData()
            }
        // A Long payload is a zone id and only acts if that zone is in this list; any other
        // payload acts on every tab.
        LiveEventBus.get().with("refresh_szone_list")
            .observe(viewLifecycleOwner) {
                if (it is Long) {
                    val ids = adapter2.data.map { bean -> bean.id }
                    if (ids.contains(it)) {
                        if (selected) {
                            refreshData()
                        } else {
                            pageLoaded = false
                        }
                    }
                } else {
                    if (selected) {
                        refreshData()
                    } else {
                        pageLoaded = false
                    }
                }
            }


    }

    // 页面成功的埋点
    private fun trackPageSuccess(time: Long, index: Int) {
        TrackingHelper.event(TrackingEvent.REQ_SUCCESS_HOME_PAGE)
            .addParams(TrackingKey.TIME, time)
            .addParams(TrackingKey.PAGE_INDEX, index)
            .track()
    }


    // 宣发公社页面曝光的埋点
    private fun trackExposure(item: SzoneDetailBean, position: Int) {
        // The flag lives on the bean, so a card is reported once even though both exposure paths
        // can reach it; only a new bean instance is reported again.
        if (item.isTracked) return
        item.isTracked = true

        runCatching {
            TrackingHelper.event(TrackingEvent.EXPOSURE_S_ZONE_CARD)
                .addParams(TrackingKey.TITLE, item.title)
                .addParams(TrackingKey.HOST, item.owner?.nickname)
                .addParams(TrackingKey.TAB, tabName)
                .addParams(TrackingKey.SOURCE, sourceName)
                .addParams(TrackingKey.POSITION, position + 1)
                .track()
        }
    }


    // 宣发公社链接点击的埋点
    private fun trackClick(item: SzoneDetailBean, position: Int) {
        TrackingHelper.event(TrackingEvent.CLICK_S_ZONE_CARD)
            .addParams(TrackingKey.TITLE, item.title)
            .addParams(TrackingKey.TAB, tabName)
            .addParams(TrackingKey.SOURCE, sourceName)
            .addParams(TrackingKey.POSITION, position + 1)
            .track()
    }


    override fun shouldAutoRefresh(): Boolean = false

    override fun refreshData() {
        super.refreshData()
        Log.i("TAG", "REFRESH_SZONE_LIST  refreshData")
        // Requests whatever pageIndex holds after the base refresh, with the tab's zoneType.
        viewModel?.requestSzoneDetailList(pageIndex, zoneType)

    }

    override fun loadMoreData() {
        super.loadMoreData()
        if (selected) {
            viewModel?.requestSzoneDetailList(pageIndex, zoneType)
        }
    }


    override fun onVisibilityChanged(isVisible: Boolean) {
        selected = isVisible

        // Runs only when the tab becomes visible with no page loaded since it was last marked
        // stale, and only after loadData has created the view model.
        if (isVisible && !pageLoaded && viewModel != null) {
            finishRefresh()
        }
        Log.i("onSelectedChange", "isSelected = $isVisible")
    }

    override fun shouldShowBackToTop(): Boolean {
        return true
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores tabName back into the arguments so onViewStateRestored can read it when the
        // fragment is recreated.
        arguments?.putString(IntentKeys.categoryName, tabName)

    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        tabName = arguments?.getString(IntentKeys.categoryName, "") ?: ""
    }

    override fun getPageName(): String = "DiscoverFragment"

    override fun transformList(list: List<SzoneDetailBean>): List<SzoneDetailBean> {
        // The first page is returned unchanged because it replaces the list.
        if (pageIndex == 1) {
            return list
        }
        // Ids [5,6] on screen and [6,7] received give duplicate index [0], so the card with id 6
        // is removed from the passed list in place and only id 7 goes on.
        val existOids = adapter2.data.map { it.id }
        val newIds = list.map { it.id }
        val duplicateFlags = newIds.mapIndexed { index, oid ->
            existOids.contains(oid) to index
        }.filter { it.first }.map { it.second }
        (list as MutableList<SzoneDetailBean>).removeAll(duplicateFlags.map { list[it] })
        return super.transformList(list)
    }

    // 列表布局完成后统计当前可见卡片的曝光

    private fun scheduleVisibleTracking() {
        // Posted so the layout manager reports the final last-visible position.
        view?.findViewById<ViewGroup>(com.valtemex.melody.R.id.rv)?.post {
            trackVisibleCards(this)
        }
    }

    // 宣发公社的页面曝光

    private fun trackVisibleCards(fragment: SzoneListFragment) {
        runCatching {
            // The runCatching also covers a missing view, a different layout manager, or a last
            // position beyond the data.
            val lm = fragment.requireView().findViewById<RecyclerView>(com.valtemex.melody.R.id.rv).layoutManager as LinearLayoutManager
            val last = lm.findLastVisibleItemPosition()
            // Adapter positions start after the header rows; with one header and last visible 4,
            // data items 0 to 3 are reported.
            for (i in fragment.adapter2.headerLayoutCount..last) {
                val item = fragment.adapter2.data.get(i - fragment.adapter2.headerLayoutCount)
                fragment.trackExposure(item, i - fragment.adapter2.headerLayoutCount)
            }
        }
    }

    // 宣发公社页面每条 Item 的曝光的埋点

    private fun trackVisibleItems(fragment: SzoneListFragment) {
        val view = fragment.view?.findViewById<RecyclerView>(com.valtemex.melody.R.id.rv)
        if (view != null) {
            // The callback gets an adapter position; header rows and positions past the data fail
            // the lookup and are skipped by runCatching.
            view.trackWhenItemShow(0.33333334f) { pos ->
                runCatching {
                    val item = fragment.adapter2.data.get(pos - fragment.adapter2.headerLayoutCount)
                    fragment.trackExposure(item, pos - fragment.adapter2.headerLayoutCount)
                }
            }
        }

    }

    override fun shouldShowEmptyButton(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
