/*
 * Shows a month-by-month statistics list for the image, video, audio or tag tab, paging through
 * the view model in both directions with opaque page-info cursors. onViewReady wires the views,
 * registers one observer per tab and starts the first load; each observer ignores results for tabs
 * that are not current, converts items with buildTimeItems into year, month and row-start entries,
 * and hands them to onPageLoaded, which replaces, appends or prepends adapter data and moves the
 * cursors. Paging state (cursors, end flags, span position, last year and month) lives in fields
 * shared by every method, and saveTabState/restoreTabState copy it in and out of a per-tab map
 * when the date dialog switches tabs.
 */
package app.statistics.detail

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.viewmodel.MelodyBaseViewModel
import app.ui.base.BaseFragment
import app.ui.statistics.AudioStatisticsAdapter
import app.ui.statistics.ImageStatisticsProvider
import app.ui.statistics.StatisticsTimeAdapter
import app.ui.statistics.TagStatisticsProvider
import app.ui.statistics.VideoStatisticsProvider
import com.valtemex.melody.utils.DimenUtil
import app.viewmodel.statistics.StatisticsViewModel
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.api.restapi.model.staistics.BasePageInfo
import com.valtemex.melody.api.restapi.model.staistics.ImageStatisticsData
import com.valtemex.melody.api.restapi.model.staistics.StatisticsBaseData
import com.valtemex.melody.api.restapi.model.staistics.StatisticsTimeBean
import com.valtemex.melody.api.restapi.model.staistics.TagStatisticsData
import com.valtemex.melody.ui.home.MainActivity
import com.valtemex.melody.utils.base.autosave.AutoSave
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.manager.ActivityStackManager
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.LinkedList

class StatisticsDetailFragment : BaseFragment() {

    /**
     * Adapters are created once per tab in setupAdapter and kept, so switching back to a tab shows
     * its already loaded rows without another request.
     */
    private var imageAdapter: ImageStatisticsProvider? = null
    private var videoAdapter: VideoStatisticsProvider? = null
    private var audioAdapter: AudioStatisticsAdapter? = null
    private var tagAdapter: TagStatisticsProvider? = null

    /**
     * Replaced on every setupAdapter call; the load-more checks read visible positions from it and
     * treat null as position 0.
     */
    var layoutManager: GridLayoutManager? = null

    @AutoSave
    var tabIndex = 0

    /**
     * Cursor for loading older entries; onPageLoaded moves it on prepends, and the first page also
     * sets it.
     */
    @AutoSave
    private var prevPageInfo: String? = null

    /**
     * Cursor for loading newer entries; null means the current tab has had no first page yet,
     * which makes onPageLoaded replace instead of append.
     */
    @AutoSave
    private var nextPageInfo: String? = null

    @AutoSave
    var cursorTime = 0L

    /**
     * Set by loadData before a request and cleared in buildTimeItems or the error callbacks;
     * maybeLoadMore skips any request while it is true.
     */
    @AutoSave
    var loading = false

    // 多span计数用，保证占位
    @AutoSave
    var spanIndex = 0 // 在当前第几个span
    /**
     * Set when a load in that direction returns an empty list; stops maybeLoadMore from asking
     * again.
     */
    @AutoSave
    var noMorePrev = false
    @AutoSave
    var noMoreNext = false

    /**
     * Year and month of the last item appended at the bottom; buildTimeItems starts from them on
     * downward loads so a page that continues the same month adds no new headers. Not auto-saved,
     * only kept per tab in tabStates.
     */
    var year = 0
    var month = 0

    /**
     * Resolves the activity-scoped StatisticsViewModel on first use; if building that lazy throws,
     * the error is printed and a lazy backed by StatisticsViewModelCreator is used instead.
     */
    private val viewModelLazy: Lazy<MelodyBaseViewModel> = runCatching {
        lazy {
            ViewModelProvider(requireActivity()).get(StatisticsViewModel::class.java)
        }
    }.getOrElse {
        it.printStackTrace()
        lazy(StatisticsViewModelCreator)
    }
    private val viewModel: StatisticsViewModel
        get() = viewModelLazy.value as StatisticsViewModel
    /**
     * In-memory snapshot of paging state per tab index, filled by saveTabState after each
     * successful page.
     */
    private val tabStates = HashMap<Int, TypeChooseState>()

    /**
     * Items per content row, used to wrap the span counter in buildTimeItems and to size the
     * load-more margin; any unknown tab gives 0.
     */
    private val spanCount: Int
        get() {
            return when (tabIndex) {
                TAB_IMAGE -> 3
                TAB_VIDEO -> 3
                TAB_AUDIO -> 1
                TAB_TAG -> 1
                else -> 0
            }
        }

    /**
     * Direction of the request in flight; observers read it to decide which end flag to set and
     * where onPageLoaded puts the data.
     */
    @AutoSave
    private var loadDirection = SCROLL_DOWN_DIRECTION

    override fun getLayoutId(): Int {
        return R.layout.fragment_statistics_detail_list
    }

    /**
     * Order matters: the adapter and scroll listener exist and observers are registered before the
     * first loadData, so its result lands in an attached adapter.
     */
    override fun onViewReady(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(ViewIds.iv_back).setOnSingleClickListener {
            finishHostActivity()
        }
        requireView().findViewById<TextView>(ViewIds.tv_title).setOnSingleClickListener {
            showDateDialog()
        }
        updateTitle()
        setupScrollListener()
        observeViewModel()
        loadData(cursorTime, SCROLL_DOWN_DIRECTION)
    }

    private fun observeViewModel() {
        // A null list counts as empty for item building but does not set an end flag, because only
        // size 0 matches the check.
        viewModel.getImageList().observeState(this) {
            onSuccess {
                if (tabIndex != TAB_IMAGE) return@onSuccess
                if (it.list?.size == 0) {
                    if (loadDirection < 0) {
                        noMorePrev = true
                    }
                    if (loadDirection > 0) {
                        noMoreNext = true
                    }
                }
                onPageLoaded(it, buildTimeItems(it.list ?: emptyList()))
                saveTabState()
            }
            // loading is cleared only when the failure belongs to the current tab; the toast shows
            // either way.
            onError {
                if (tabIndex == TAB_IMAGE) loading = false
                showErrorToast(it)
            }
        }

        viewModel.getVideoList().observeState(this) {
            onSuccess {
                if (tabIndex != TAB_VIDEO) return@onSuccess
                if (it.list?.size == 0) {
                    if (loadDirection < 0) {
                        noMorePrev = true
                    }
                    if (loadDirection > 0) {
                        noMoreNext = true
                    }
                }
                onPageLoaded(it, buildTimeItems(it.list ?: emptyList()))
                saveTabState()
            }
            onError {
                if (tabIndex == TAB_VIDEO) loading = false
                showErrorToast(it)
            }
        }

        viewModel.getAudioList().observeState(this) {
            onSuccess {
                if (tabIndex != TAB_AUDIO) return@onSuccess
                if (it.list?.size == 0) {
                    if (loadDirection < 0) {
                        noMorePrev = true
                    }
                    if (loadDirection > 0) {
                        noMoreNext = true
                    }
                }
                onPageLoaded(it, buildTimeItems(it.list ?: emptyList()))
                saveTabState()
            }
            onError {
                if (tabIndex == TAB_AUDIO) loading = false
                showErrorToast(it)
            }
        }

        viewModel.getTagStatistics().observeState(this) {
            onSuccess {
                if (tabIndex != TAB_TAG) return@onSuccess
                if (it.list?.size == 0) {
                    if (loadDirection < 0) {
                        noMorePrev = true
                    }
                    if (loadDirection > 0) {
                        noMoreNext = true
                    }
                }
                onPageLoaded(it, buildTimeItems(it.list ?: emptyList()))
                saveTabState()
            }
            onError {
                if (tabIndex == TAB_TAG) loading = false
                showErrorToast(it)
            }
        }
    }

    /**
     * Only downward scrolling triggers paging; upward loads are never started from here.
     */
    private fun setupScrollListener() {
        if (setupAdapter()) return
        requireView().findViewById<RecyclerView>(ViewIds.rv).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (dy > 0) {
                    maybeLoadMore(SCROLL_DOWN_DIRECTION)
                }
            }
        })
    }

    /**
     * Each tab gets a fresh four-column GridLayoutManager and a fixed 332dp width; the span
     * lookups decide how many of the four columns each entry fills.
     */
    private fun setupAdapter(): Boolean {
        when (tabIndex) {
            TAB_IMAGE -> {
                layoutManager = GridLayoutManager(context, 4)
                requireView().findViewById<RecyclerView>(ViewIds.rv).layoutManager = layoutManager
                requireView().findViewById<RecyclerView>(ViewIds.rv).layoutParams.width = DimenUtil.dp2px(332)
                if (imageAdapter == null) {
                    imageAdapter = createAdapter(tabIndex) as? ImageStatisticsProvider
                    imageAdapter!!.setOnItemClickListener { adapter, view, position ->
                        onImageItemClick(adapter, view, position)
                    }
                }
                requireView().findViewById<RecyclerView>(ViewIds.rv).adapter = imageAdapter
            }
            TAB_VIDEO -> {
                layoutManager = GridLayoutManager(context, 4)
                requireView().findViewById<RecyclerView>(ViewIds.rv).layoutManager = layoutManager
                requireView().findViewById<RecyclerView>(ViewIds.rv).layoutParams.width = DimenUtil.dp2px(332)
                if (videoAdapter == null) {
                    videoAdapter = createAdapter(tabIndex) as? VideoStatisticsProvider
                    videoAdapter!!.setOnItemClickListener { adapter, view, position ->
                        onVideoItemClick(adapter, view, position)
                    }
                }
                requireView().findViewById<RecyclerView>(ViewIds.rv).adapter = videoAdapter
            }
            TAB_AUDIO -> {
                layoutManager = GridLayoutManager(context, 4)
                requireView().findViewById<RecyclerView>(ViewIds.rv).layoutManager = layoutManager
                requireView().findViewById<RecyclerView>(ViewIds.rv).layoutParams.width = DimenUtil.dp2px(332)
                // The audio adapter gets no item click listener, so taps on audio rows do nothing
                // here.
                if (audioAdapter == null) {
                    audioAdapter = createAdapter(tabIndex) as? AudioStatisticsAdapter
                }
                requireView().findViewById<RecyclerView>(ViewIds.rv).adapter = audioAdapter
            }
            TAB_TAG -> {
                layoutManager = GridLayoutManager(context, 4)
                requireView().findViewById<RecyclerView>(ViewIds.rv).layoutManager = layoutManager
                requireView().findViewById<RecyclerView>(ViewIds.rv).layoutParams.width = DimenUtil.dp2px(332)
                if (tagAdapter == null) {
                    tagAdapter = createAdapter(tabIndex) as? TagStatisticsProvider
                    tagAdapter!!.setOnItemClickListener { adapter, view, position ->
                        onTagItemClick(adapter, view, position)
                    }
                }
                requireView().findViewById<RecyclerView>(ViewIds.rv).adapter = tagAdapter
            }
        }
        return false
    }

    /**
     * Only entries whose type equals TAB_STATE open the viewer; the position passed on is the
     * entry's index among those entries, so header rows do not shift it. For example, an item at
     * adapter position 5 behind two headers is passed as 3.
     */
    private fun onImageItemClick(adapter: BaseQuickAdapter<*, *>, itemView: View, indexClicked: Int) {
        if (imageAdapter!!.data[indexClicked].type != TAB_STATE) return
        val list = imageAdapter!!.data.filter {
            it.type == TAB_STATE
        }
        Routers.toPictureStatic(context ?: return, true, null, list.indexOf(imageAdapter!!.data[indexClicked]),
            true, nextPageInfo, prevPageInfo)
    }

    /**
     * The cast assumes every TAB_STATE entry in the video adapter is ImageStatisticsData; a
     * missing content or detached context ends the click silently.
     */
    private fun onVideoItemClick(adapter: BaseQuickAdapter<*, *>, itemView: View, indexClicked: Int) {
        if (videoAdapter!!.data[indexClicked].type != TAB_STATE) return
        val data = videoAdapter!!.data[indexClicked] as ImageStatisticsData
        val card = data.content ?: return
        Routers.toVideoWatcherStatistics(context ?: return,
            card.url, card.thumb, itemView, card.width, card.height, card.spaceId, card.postId)
    }

    /**
     * Needs the MainActivity on the activity stack and its space fragment's loaded detail for the
     * space id, color and setting; if any of these or the tag name is missing, nothing happens.
     */
    private fun onTagItemClick(adapter: BaseQuickAdapter<*, *>, itemView: View, indexClicked: Int) {
        if (tagAdapter!!.data[indexClicked].type != TAB_STATE) return
        val spaceFragment = (ActivityStackManager.findActivity(MainActivity::class.java.name) as? MainActivity)?.getSpaceFragment() ?: return
        val spaceDetail = spaceFragment.szoneDetail ?: return
        val content = (tagAdapter!!.data[indexClicked] as TagStatisticsData).content
        val context = context ?: return
        Routers.toTagDetail(context, content?.tagName ?: return, spaceDetail.id.toLong(), spaceDetail.mainColor, false, spaceDetail.setting)
    }

    /**
     * tabIndex must change first because updateTitle, restoreTabState and setupAdapter all read
     * it; loading is reset so a request left over from the previous tab cannot block the new one.
     * A request is made only when the tab's adapter is still empty.
     */
    private fun selectTab(tab: Int) {
        tabIndex = tab
        updateTitle()
        restoreTabState()
        loading = false
        setupAdapter()
        if (requireView().findViewById<RecyclerView>(ViewIds.rv).adapter?.itemCount ?: 0 == 0) {
            loadData(cursorTime, SCROLL_DOWN_DIRECTION)
        }
    }

    /**
     * loadDirection is stored before the request so the observer that receives the result knows
     * which end it belongs to.
     */
    private fun loadData(time: Long?, scrollDirection: Int) {
        loadDirection = scrollDirection
        val pageInfo = if (scrollDirection > 0) nextPageInfo else prevPageInfo
        // With no cursor for that direction and no time, there is nothing to ask for and loading
        // stays unchanged.
        if (pageInfo == null && time == null) return
        loading = true
        requestPage(time, pageInfo, scrollDirection)
    }

    private fun requestPage(time: Long?, pageInfo: String?, scrollDirection: Int) {
        when (tabIndex) {
            TAB_IMAGE -> viewModel.loadImageList(time, pageInfo, scrollDirection)
            TAB_VIDEO -> viewModel.loadVideoList(time, pageInfo, scrollDirection)
            TAB_AUDIO -> viewModel.loadAudioList(time, pageInfo, scrollDirection)
            TAB_TAG -> viewModel.loadTagStatistics(time, pageInfo, scrollDirection)
        }
    }

    /**
     * Three cases: the first downward page (no next cursor yet) replaces all data and seeds both
     * cursors from the same page info; later downward pages append and move only the next cursor;
     * a direction of -1 prepends at position 0 and moves only the previous cursor. Any other
     * direction leaves the adapter unchanged.
     */
    private fun onPageLoaded(bean: BasePageInfo, list: ArrayList<MultiItemEntity>) {
        when {
            loadDirection == SCROLL_DOWN_DIRECTION && nextPageInfo == null -> {
                requireView().findViewById<RecyclerView>(ViewIds.rv).adapter.let { it as StatisticsTimeAdapter }.setNewData(list)
                nextPageInfo = bean.pageInfo
                prevPageInfo = bean.pageInfo
                // Posted so the check runs after the RecyclerView has laid out the new rows and
                // visible positions are current.
                requireView().findViewById<RecyclerView>(ViewIds.rv).post {
                    loadMoreIfNearEnd(list)
                }
            }
            loadDirection == SCROLL_DOWN_DIRECTION -> {
                requireView().findViewById<RecyclerView>(ViewIds.rv).adapter.let { it as StatisticsTimeAdapter }.addData(list)
                nextPageInfo = bean.pageInfo
                requireView().findViewById<RecyclerView>(ViewIds.rv).post {
                    loadMoreIfNearEndAfterAdd(list)
                }
            }
            loadDirection == -1 -> {
                (requireView().findViewById<RecyclerView>(ViewIds.rv).adapter as StatisticsTimeAdapter).addData(0, list)
                prevPageInfo = bean.pageInfo
            }
        }
    }

    /**
     * A tab with no saved state resets to null cursors, zero counters and cleared end flags. The
     * TypeChooseState fields are reused as storage: name and description hold the cursors, count
     * the span index, index and limit the year and month, enabled and selected the end flags.
     */
    private fun restoreTabState() {
        val state = tabStates[tabIndex]
        nextPageInfo = state?.name
        prevPageInfo = state?.description
        spanIndex = state?.count ?: 0
        year = state?.index ?: 0
        month = state?.limit ?: 0
        noMorePrev = state?.enabled ?: false
        noMoreNext = state?.selected ?: false
    }

    /**
     * Creates the state object on first save, then writes the same field mapping that
     * restoreTabState reads.
     */
    private fun saveTabState() {
        tabStates[tabIndex] = tabStates[tabIndex] ?: TypeChooseState()
        tabStates[tabIndex]?.let {
            it.name = nextPageInfo
            it.description = prevPageInfo
            it.count = spanIndex
            it.index = year
            it.limit = month
            it.enabled = noMorePrev
            it.selected = noMoreNext
        }
    }

    /**
     * For non-downward loads, finds the earliest year header in the incoming list and turns every
     * equal year header already in the adapter into a type-6 entry, so the same year is not
     * labelled twice.
     */
    private fun replaceDuplicateYearHeaders(
        list: ArrayList<MultiItemEntity>,
        adapter: StatisticsTimeAdapter
    ) {
        if (loadDirection > 0) return
        val firstYearBean = findEarliestYearBean(list)
        if (firstYearBean?.type != 2) return
        val indexList = LinkedList<Int>()
        var index = 0
        adapter.data.forEach {
            if (it.type == 2) {
                // Any type-2 entry that is not a StatisticsTimeBean ends the whole method without
                // changes.
                val timeBean = it as? StatisticsTimeBean ?: return
                if (firstYearBean == timeBean) {
                    indexList.add(index)
                }
            }
            index++
        }
        // year headers already shown are swapped for type-6 entries
        indexList.forEach { pos ->
            adapter.remove(pos)
            adapter.addData(pos, StatisticsTimeBean(6))
        }
    }

    /**
     * Keeps paging if the first page does not fill the screen: with 10 new entries and the last
     * visible at position 5, 5 >= 4 triggers another downward load.
     */
    private fun loadMoreIfNearEnd(list: ArrayList<MultiItemEntity>) {
        if ((layoutManager?.findLastVisibleItemPosition() ?: 0) >= list.size - 6) {
            loadData(null, SCROLL_DOWN_DIRECTION)
        }
    }

    /**
     * Same check as after the first page, but measured against the adapter's total count and
     * skipped once there are no more newer entries.
     */
    private fun loadMoreIfNearEndAfterAdd(list: ArrayList<MultiItemEntity>) {
        if (!noMoreNext && (layoutManager?.findLastVisibleItemPosition() ?: 0) >=
            (requireView().findViewById<RecyclerView>(ViewIds.rv).adapter?.itemCount ?: 0) - 6) {
            loadData(null, SCROLL_DOWN_DIRECTION)
        }
    }

    /**
     * Despite its name, the dialog chooses a tab; its callback goes straight to selectTab.
     */
    private fun showDateDialog() {
        val dialog = TypeChooseDialog()
        dialog.selectedType = tabIndex
        dialog.onTypeSelected = {
            selectTab(it)
        }
        dialog.showNow(childFragmentManager, "")
    }

    /**
     * Swaps the first type-1 entry that shows a month matching targetEntity's date for a bare type-1
     * StatisticsTimeBean at the same index. If any checked entry or targetEntity is not
     * StatisticsBaseData, nothing changes.
     */
    private fun replaceWithMonthHeader(adapter: StatisticsTimeAdapter, targetEntity: MultiItemEntity) {
        val firstVisibleMonth = adapter.data.firstOrNull { entity ->
            if (entity.type == 1) {
                val baseData = entity as? StatisticsBaseData ?: return
                if (targetEntity !is StatisticsBaseData) return
                baseData.showMonth && baseData.sameDate(targetEntity)
            } else {
                false
            }
        } as? StatisticsBaseData ?: return
        // The index is taken before removing so the bare month bean goes into the same slot.
        val index = adapter.data.indexOf(firstVisibleMonth)
        adapter.remove(firstVisibleMonth)
        adapter.add(index, StatisticsTimeBean().apply {
            this.type = 1
            this.yearData = firstVisibleMonth.yearData
            this.monthData = firstVisibleMonth.monthData
        })
    }

    /**
     * Builds display entries from raw items; items without a timestamp are dropped. Example for
     * the image tab (spanCount 3) on a downward load starting at year 0: four March items give
     * year header, month header, item, item, item, then a type-3 entry before the fourth item
     * because the counter wrapped to 0; an April item then adds a type-5 entry and a month header
     * before it.
     */
    private fun <T : StatisticsBaseData> buildTimeItems(list: List<T>): ArrayList<MultiItemEntity> {
        // Clearing loading here means any successful page, including an empty one, reenables
        // paging.
        loading = false

        val formatted = ArrayList<MultiItemEntity>()
        val calendar = Calendar.getInstance()
        var lastYear = 0
        var lastMonth = 0
        // Upward loads start from year 0, so their first item always opens with a year header.
        if (loadDirection > 0) {
            if (requireView().findViewById<RecyclerView>(ViewIds.rv).adapter?.itemCount ?: 0 >= 0) {
                lastYear = year
                lastMonth = month
            }
        }
        // Works on a local copy so upward loads do not disturb the counter that belongs to the
        // bottom of the list.
        var localSpanIndex = spanIndex
        list.forEach {
            it.timestamp?.let { time ->
                calendar.timeInMillis = time
                val year = calendar.get(Calendar.YEAR)
                val month = calendar.get(Calendar.MONTH) + 1
                var needShowMonth: Boolean
                when {
                    // new year: year header followed by month header
                    year != lastYear -> {
                        formatted.add(StatisticsTimeBean().apply {
                            this.type = 2
                            this.yearData = year
                            this.monthData = month
                        })
                        needShowMonth = false
                        formatted.add(StatisticsTimeBean().apply {
                            this.type = 1
                            this.yearData = year
                            this.monthData = month
                        })
                        // Month headers start a new row, so the item counter restarts.
                        localSpanIndex = 0
                    }
                    month == lastMonth -> {
                        needShowMonth = true
                    }
                    // new month in the same year: type-5 entry, then month header
                    else -> {
                        needShowMonth = false
                        formatted.add(StatisticsTimeBean().apply {
                            this.type = 5
                        })
                        formatted.add(StatisticsTimeBean().apply {
                            this.type = 1
                            this.yearData = year
                            this.monthData = month
                        })
                        localSpanIndex = 0
                    }
                }
                if (needShowMonth && localSpanIndex == 0) {
                    formatted.add(StatisticsTimeBean().apply {
                        this.type = 3
                        this.yearData = year
                        this.monthData = month
                    })
                }
                localSpanIndex++
                if (localSpanIndex == spanCount) {
                    localSpanIndex = 0
                }

                // Each item also carries its year and month so later header lookups can match it
                // by date.
                it.showMonth = true
                it.yearData = year
                it.monthData = month
                formatted.add(it)

                lastYear = year
                lastMonth = month
            }
        }
        // Only downward loads move the saved bottom position, since they are the ones that append
        // below it.
        if (loadDirection > 0) {
            spanIndex = localSpanIndex
            this.year = lastYear
            this.month = lastMonth
        }
        return formatted
    }

    /**
     * Returns the type-2 entry with the smallest yearData, or null if there is none; a type-2
     * entry of another class throws on the cast.
     */
    private fun findEarliestYearBean(list: ArrayList<MultiItemEntity>): StatisticsTimeBean? {
        var firstYearBean: StatisticsTimeBean? = null
        list.forEach {
            if (it.type == 2) {
                val timeBean = it as StatisticsTimeBean
                if (firstYearBean == null || firstYearBean!!.yearData > timeBean.yearData) {
                    firstYearBean = timeBean
                }
            }
        }
        return firstYearBean
    }

    /**
     * Returns null if the fragment has no context. Each span lookup asks the adapter currently set
     * on the RecyclerView, not the one being created.
     */
    private fun createAdapter(tabIndex: Int): StatisticsTimeAdapter? {
        return when (tabIndex) {
            TAB_IMAGE -> {
                ImageStatisticsProvider(context ?: return null).also { adapter ->
                    adapter.setSpanSizeLookup { gridLayoutManager, position ->
                        imageSpanSize(position)
                    }
                }
            }
            TAB_VIDEO -> {
                VideoStatisticsProvider(context ?: return null).also { adapter ->
                    adapter.setSpanSizeLookup { gridLayoutManager, position ->
                        videoSpanSize(position)
                    }
                }
            }
            TAB_AUDIO -> {
                AudioStatisticsAdapter(context ?: return null).also { adapter ->
                    adapter.setSpanSizeLookup { gridLayoutManager, position ->
                        audioSpanSize(position)
                    }
                }
            }
            TAB_TAG -> {
                TagStatisticsProvider(context ?: return null).also { adapter ->
                    adapter.setSpanSizeLookup { gridLayoutManager, position ->
                        tagSpanSize(position)
                    }
                }
            }
            else -> null
        }
    }

    /**
     * Out of four grid columns, types 2, 5 and 6 fill a whole row and all others take one column.
     */
    private fun imageSpanSize(position: Int): Int {
        val adapter = requireView().findViewById<RecyclerView>(ViewIds.rv).adapter as StatisticsTimeAdapter
        return when (adapter.getItemViewType(position)) {
            2, 5, 6 -> 4
            else -> 1
        }
    }

    private fun videoSpanSize(position: Int): Int {
        val adapter = requireView().findViewById<RecyclerView>(ViewIds.rv).adapter as StatisticsTimeAdapter
        return when (adapter.getItemViewType(position)) {
            2, 5 -> 4
            else -> 1
        }
    }

    /**
     * Types 2 and 5 fill the row, type 4 takes three of four columns and the rest take one.
     */
    private fun audioSpanSize(position: Int): Int {
        val adapter = requireView().findViewById<RecyclerView>(ViewIds.rv).adapter as StatisticsTimeAdapter
        return when (adapter.getItemViewType(position)) {
            2, 5 -> 4
            4 -> 3
            else -> 1
        }
    }

    private fun tagSpanSize(position: Int): Int {
        val adapter = requireView().findViewById<RecyclerView>(ViewIds.rv).adapter as StatisticsTimeAdapter
        return when (adapter.getItemViewType(position)) {
            2, 5 -> 4
            4 -> 3
            else -> 1
        }
    }

    private fun updateTitle() {
        val title = when (tabIndex) {
            TAB_IMAGE -> getString(R.string.pic)
            TAB_VIDEO -> getString(R.string.video_)
            TAB_AUDIO -> getString(R.string.audio_)
            TAB_TAG -> getString(R.string.tag)
            TAB_STATE -> getString(R.string.state)
            else -> ""
        }
        requireView().findViewById<TextView>(ViewIds.tv_title).text = title
    }

    /**
     * Downward offset is the last visible position minus (itemCount minus the margin), where the
     * margin is (spanCount + 1) * LOAD_MORE_THRESHOLD_ROWS. For the image tab with 50 entries,
     * margin = 12; last visible at 40 gives 40 - 38 = 2 > 0, so a load starts. The upward offset
     * compares the first visible position with the same margin and must be negative.
     */
    private fun maybeLoadMore(scrollDirection: Int) {
        val offset = if (scrollDirection > 0) (layoutManager?.findLastVisibleItemPosition() ?: 0) -
                ((requireView().findViewById<RecyclerView>(ViewIds.rv).adapter?.itemCount ?: 0) - (spanCount + 1) * LOAD_MORE_THRESHOLD_ROWS) else
            (layoutManager?.findFirstVisibleItemPosition() ?: 0) - (spanCount + 1) * LOAD_MORE_THRESHOLD_ROWS

        if (!loading
            && ((offset > 0 && scrollDirection > 0 && !noMoreNext)
                || (offset < 0 && scrollDirection < 0 && !noMorePrev))
        ) {
            loadData(null, scrollDirection)
        }
    }

    override fun getPageName(): String {
        return "BaseStatisticsListFragment"
    }

    companion object {
        /**
         * TAB_STATE is also the entry type the click handlers treat as a clickable content item.
         */
        const val TAB_IMAGE = 0
        const val TAB_VIDEO = 1
        const val TAB_AUDIO = 2
        const val TAB_TAG = 3
        const val TAB_STATE = 4

        const val LOAD_MORE_THRESHOLD_ROWS = 3
        const val CONTENT_SPAN = 3
        const val TEXT_SPAN = 3
        const val IMAGE_SPAN = 1

        const val SCROLL_DOWN_DIRECTION = 1
    }
}
