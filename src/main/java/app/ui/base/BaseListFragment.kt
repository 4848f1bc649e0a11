/*
 * Runs a paged list screen: a grid RecyclerView inside a SpringView pull-to-refresh container,
 * with an empty or error view, a load-more footer and an optional back-to-top image. refreshData
 * and loadMoreData only reset paging state and the SpringView; page results come back through
 * handleSuccess, handleSuccessWithPage or handleFail. The shared refreshing flag decides whether a
 * result replaces the list or is appended to it, and pageIndex moves forward after each success.
 * The first page can be cached in KVPrefs as JSON and restored with restoreCache. The current list
 * can also be written to the instance-state Bundle and read back when the view state is restored.
 */
package app.ui.base

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.internal.`$Gson$Types`
import com.liaoinstan.springview.widget.SpringView
import com.valtemex.melody.MainApplication
import com.valtemex.melody.R
import com.valtemex.melody.api.restapi.RequestException
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.base.autosave.AutoSave
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.sound.SoundPoolHelper
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.weiget.adapter.DefaultEmptyView
import com.valtemex.melody.weiget.adapter.IEmpty
import com.valtemex.melody.weiget.adapter.loadmore.DefaultLoadMoreView
import app.ui.refresh.PullRefreshHeader
import com.valtemex.melody.utils.DimenUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Common agreement on Request
 *  101  no Internet
 */
abstract class BaseListFragment<BEAN : Any> : BaseFragment() {

    /**
     * Set only in setupViews; members that touch it before then either check isInitialized or wrap
     * the access in runCatching.
     */
    lateinit var adapter: BaseQuickAdapter<BEAN, BaseQuickViewHolder>

    /** The list's adapter, the same as adapter. */
    @get:JvmName("adapter2Value")
    val adapter2: BaseQuickAdapter<BEAN, BaseQuickViewHolder>
        get() = adapter

    /**
     * Built by createEmptyView and installed as the adapter's empty view; the casts to
     * DefaultEmptyView below do nothing if a subclass returns another IEmpty.
     */
    var emptyView: IEmpty? = null

    /**
     * Stays null unless shouldShowBackToTop is true, and the show and hide methods do nothing
     * while it is null.
     */
    var backToTopView: View? = null
    /**
     * Tracks the logical state rather than the current alpha, so a click during a fade-out is
     * already ignored.
     */
    var backToTopShown: Boolean = false

    open fun getEmptyButtonText(): CharSequence {
        return getString(com.pelroza.space.R.string.retry_refresh)
    }

    open fun getEmptyAlign(): EmptyViewAlign {
        return EmptyViewAlign.CENTER
    }

    open fun getEmptyTopMargin(): Int {
        return DimenUtil.dp2px(20)
    }

    open fun getNoDataText(): CharSequence {
        return MainApplication.getInstance().getString(com.pelroza.space.R.string.no_data)
    }

    open fun getNetErrorText(): CharSequence {
        return MainApplication.getInstance().getString(com.pelroza.space.R.string.list_net_error)
    }

    open fun getEmptyTextColor(): Int {
        return resources.getColor(com.pelroza.space.R.color.text_color_grey_8F92A1)
    }

    open fun getRetryRefreshText(): CharSequence {
        return getString(com.pelroza.space.R.string.retry_refresh)
    }

    open fun createEmptyView(): DefaultEmptyView {
        return DefaultEmptyView(
            requireContext(),
            getEmptyIconRes(),
            getErrorIconRes(),
            getNoDataText(),
            getNetErrorText(),
            getEmptyAlign(),
            false,
            getRetryRefreshText(),
            getEmptyButtonText(),
            getEmptyButtonAction(),
            getEmptyAction(),
            getEmptyTopMargin(),
            shouldShowEmptyIcon()
        ) {
            // Runs as the empty view's retry callback, so a retry goes through the same reset path
            // as a pull-down.
            refreshData()
        }
    }

    enum class EmptyViewAlign {
        TOP, CENTER
    }

    /**
     * True means the next successful result replaces the list; loadMoreData sets it false so the
     * next result is appended.
     */
    @AutoSave
    var refreshing: Boolean = true

    /**
     * One-based index of the next page to request; refreshData resets it to 1, and caching only
     * happens while it is 1.
     */
    @AutoSave
    var pageIndex: Int = 1
    val pageSize: Int = 10

    private var spanCountValue: Int = 1

    /**
     * Read once when setupViews builds the GridLayoutManager, so setSpanCount must be called
     * before then to take effect.
     */
    open fun getSpanCount(): Int = spanCountValue

    open fun setSpanCount(spanCount: Int) {
        spanCountValue = spanCount
    }

    private fun showRequestError(e: RequestException?) {
        // A failure can arrive before setupViews has created the adapter, so this returns instead
        // of throwing.
        if (!this::adapter.isInitialized) return
        adapter.emptyViewLayout.visibility = View.VISIBLE
        // A null exception falls to the else branch and shows an empty message.
        if (e?.errorCode == 101) {
            emptyView?.showErrorBtn(shouldShowErrorButton())
            emptyView?.showEmptyText(shouldShowEmptyText())
            (emptyView as? DefaultEmptyView)?.showErrorCustom(
                StringManifest.toXmlString(com.pelroza.space.R.string.no_network),
                true
            ) {
                // The no-network error gets a custom button that opens the system wireless
                // settings.
                openWirelessSettings()
            }
        } else {
            emptyView?.showError(e?.message ?: "")
            emptyView?.showErrorBtn(shouldShowErrorButton())
        }
        // Clearing happens inside runCatching, but the notify that follows still runs, so the list
        // always redraws as empty.
        runCatching {
            adapter.data.clear()
        }
        adapter.notifyDataSetChanged()
    }

    private fun openWirelessSettings() {
        startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
    }

    open fun shouldShowEmptyButton(): Boolean {
        return false
    }

    open fun shouldShowEmptyText(): Boolean {
        return true
    }

    open fun shouldShowEmptyIcon(): Boolean {
        return true
    }

    open fun shouldShowErrorButton(): Boolean {
        return false
    }

    open fun shouldShowBackToTop(): Boolean {
        return false
    }

    open fun hasNoMoreData(): Boolean {
        // 是否需要显示 "没有更多数据" view, 默认：需要
        return false
    }

    open fun handleFail(e: RequestException? = null) {
        val springView = view?.findViewById<SpringView>(R.id.srl)

        // Ends both the refresh and load-more animations after 300 ms; the header is enabled again
        // here because refreshData disabled it.
        springView?.onFinishFreshAndLoadDelay(300)
        if (isHeaderEnabled()) {
            springView?.setEnableHeader(true)
        }
        // A failed first page replaces the list with the error view, while a failed later page
        // only marks the footer as failed and keeps the rows already loaded.
        if (refreshing)
            showRequestError(e)
        else
            adapter.loadMoreFail()

    }

    open fun handleSuccess(originList: List<BEAN>, hasMore: Boolean? = null) {
        // Page 0 means "no explicit page", so pageIndex simply increments.
        handleSuccessWithPage(originList, hasMore, 0)
    }

    open fun handleSuccessWithPage(originList: List<BEAN>, hasMore: Boolean? = null, pageParam: Int = 0) {
        // Only a non-empty first page is cached, so an empty refresh never overwrites an earlier
        // cache.
        if (shouldCacheData() && originList.count() > 0 && pageIndex == 1) {
            cacheData(originList)
        }

        Log.i("TAGGG", "data = ${originList.size}")

        if (isHeaderEnabled()) {
            view?.findViewById<SpringView>(R.id.srl)?.setEnableHeader(true)
        }
        if (isFooterEnabled()) {
            view?.findViewById<SpringView>(R.id.srl)?.setEnableFooter(false)
        }
        view?.findViewById<SpringView>(R.id.srl)?.onFinishFreshAndLoad()
        // noMore is true when no further page is expected: hasMore is false, or hasMore is null
        // and the raw page is empty. For example, hasMore = null with 10 items gives false, and
        // hasMore = null with 0 items gives true.
        var noMore = (hasMore != null && !hasMore) || (hasMore == null && originList.isEmpty())
        // noMore is computed from the raw page before transformList. For example, 10 raw items
        // that transform to an empty list with hasMore null give noMore false, so an empty list is
        // set instead of the empty view.
        val list = transformList(originList)
        if (refreshing) {
            if (list.isEmpty() && noMore) {
                showEmpty()
            } else {
                adapter.setNewData(list)
                // When the first page is also the last, the footer end state is decided after
                // layout, once the visible range is known.
                if (noMore) {
                    // TODO, 滑到最底层不允许滑动和不显示footer, 条件不满足
                    adapter.loadMoreEnd(false)

                    view?.findViewById<RecyclerView>(R.id.rv)?.post {

                        val firstVisiblePosition =
                            (view?.findViewById<RecyclerView>(R.id.rv)?.layoutManager as? GridLayoutManager)?.findFirstCompletelyVisibleItemPosition()

                        val lastVisiblePosition =
                            (view?.findViewById<RecyclerView>(R.id.rv)?.layoutManager as? GridLayoutManager)?.findLastCompletelyVisibleItemPosition()

                        val total: Int = adapter.getData().size

                        // If item 0 and the last item are both fully visible, for example 4 items
                        // on a tall screen, the full list fits and loadMoreEnd(false) is used;
                        // otherwise the subclass's hasNoMoreData choice applies.
                        if (lastVisiblePosition != null && lastVisiblePosition == total - 1
                            && firstVisiblePosition != null && firstVisiblePosition == 0
                        ) {
                            adapter.loadMoreEnd(false)
                        } else {
                            adapter.loadMoreEnd(hasNoMoreData())
                        }
                    }
                }

            }
        } else {
            // An empty later page still ends loading when noMore is true. Otherwise the footer
            // resets so scrolling can request the next page.
            adapter.addData(list)
            if (noMore) {
                adapter.loadMoreEnd(hasNoMoreData())
            } else
                adapter.loadMoreComplete()
        }

        // For example, pageParam 3 sets pageIndex to 4, while pageParam 0 moves 3 to 4 only by
        // incrementing.
        if (pageParam == 0)
            pageIndex++
        else
            pageIndex = pageParam + 1

    }


    fun hideEmptyView() {
        if (!this::adapter.isInitialized) return
        adapter.emptyViewLayout.visibility = View.GONE
    }

    open fun setupViews() {
        adapter = createAdapter()

        emptyView = createEmptyView()

        // The cast requires createEmptyView's result to be a View; DefaultEmptyView satisfies this
        // for the default implementation.
        adapter.emptyView = emptyView as View

        // Starts invisible so the empty view does not appear before the first response; showEmpty
        // and showRequestError make it visible.
        adapter.emptyViewLayout.visibility = View.INVISIBLE

        requireView().findViewById<RecyclerView>(R.id.rv).apply {
            layoutManager = GridLayoutManager(requireContext(), getSpanCount())

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)

                    // When scrolling stops, the back-to-top check runs; any drag or fling hides
                    // the button again through onScrollStarted.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        onRefreshStateChanged(false)
                        checkShowBackToTop()
                    } else {
                        onScrollStarted()
                    }
                }
            })

            adapter = this@BaseListFragment.adapter
        }
        // The header reports its state changes to onRefreshStateChanged, the same hook the scroll
        // listener calls with false when scrolling stops.
        view?.findViewById<SpringView>(R.id.srl)?.setHeader(PullRefreshHeader {
            onRefreshStateChanged(it)
        })

        if (isHeaderEnabled()) {
            view?.findViewById<SpringView>(R.id.srl)?.setListener(object : SpringView.OnFreshListener {
                override fun onRefresh() {
                    refreshData()
                    playSoundEffect()
                }

                override fun onLoadmore() {
                    Log.i("onLoadmore", "onLoadmore: ")
                }
            })
        } else {
            view?.findViewById<SpringView>(R.id.srl)?.setEnableHeader(false)
        }

        if (isFooterEnabled()) {
            // Load-more is driven by the adapter reaching the end of the RecyclerView, not by the
            // SpringView footer, which stays off.
            adapter.setOnLoadMoreListener({
                TrendLog.d("chao", "onLoadMoreRequested")

                loadMoreData()
            }, requireView().findViewById<RecyclerView>(R.id.rv))

            adapter.setLoadMoreView(DefaultLoadMoreView().apply {
                this.setTextColor(getEmptyTextColor())
            })
        } else {
            view?.findViewById<SpringView>(R.id.srl)?.setEnableFooter(false)
        }

    }

    /**
     * adds a hidden image at the bottom right of the root view that scrolls the list back to the top
     */
    private fun addBackToTopButton() {
        val imageView = ImageView(context)
        imageView.setImageResource(getBackToTopIconRes())
        // Layout params are chosen by the root view's type, so the image sits 24 dp from the right
        // and 40 dp from the bottom in a ConstraintLayout or FrameLayout root; any other root gets
        // plain wrap-content params without that placement.
        val params: ViewGroup.LayoutParams = when (view) {
            is ConstraintLayout -> ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                rightMargin = DimenUtil.dp2px(24)
                bottomMargin = DimenUtil.dp2px(40)
            }
            is FrameLayout -> FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.BOTTOM or Gravity.END
                rightMargin = DimenUtil.dp2px(24)
                bottomMargin = DimenUtil.dp2px(40)
            }
            else -> ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        (view as ViewGroup).addView(imageView, params)
        backToTopView = imageView
        // The image starts fully transparent but is still in the layout, which is why the click
        // handler checks backToTopShown.
        imageView.alpha = 0f
        imageView.setOnSingleClickListener {
            if (!backToTopShown) return@setOnSingleClickListener
            requireView().findViewById<RecyclerView>(R.id.rv).smoothScrollToPosition(0)
            // Waits 300 ms so the smooth scroll can move toward the top before the SpringView
            // refresh is triggered.
            CoroutineScope(Dispatchers.Main).launch {
                delay(300)
                view?.findViewById<SpringView>(R.id.srl)?.callFresh()
            }
        }
    }

    val onBackPressEnabled: Boolean
        get() = true

    override fun getLayoutId(): Int = com.pelroza.space.R.layout.fragment_base_list

    /**
     * loadData runs before the adapter exists. The back-to-top image is added after setupViews,
     * and the auto refresh runs last, once the SpringView and adapter are ready.
     */
    override fun onViewReady(savedInstanceState: Bundle?) {
        loadData()
        setupViews()
        if (shouldShowBackToTop()) {
            addBackToTopButton()
        }
        if (shouldAutoRefresh()) {
            refreshData()
        }
    }

    open fun playSoundEffect(){
        if (KVPrefs.getBoolean("KEY_SOUND_EFFECT", true))
        SoundPoolHelper.play(3)
    }

    open fun onScrollStarted() {
        hideReturnToTop()
    }

    open fun onRefreshStateChanged(finished: Boolean) {
    }

    private fun showReturnToTop() {
        val top = backToTopView
        // The flag flips before the animation starts, so repeated idle events do not restart the
        // fade; both fades last 300 ms after a 100 ms delay.
        if (!backToTopShown && top != null) {
            TrendLog.d("BaseListFragment", "showReturnToTop")
            backToTopShown = true
            val anim = ObjectAnimator.ofFloat(top, "alpha", 0f, 1f)
            anim.duration = 300
            anim.startDelay = 100
            anim.start()
        }
    }

    private fun hideReturnToTop() {
        val top = backToTopView
        if (backToTopShown && top != null) {
            TrendLog.d("BaseListFragment", "hideReturnToTop")
            backToTopShown = false
            val anim = ObjectAnimator.ofFloat(top, "alpha", 1f, 0f)
            anim.duration = 300
            anim.startDelay = 100
            anim.start()
        }
    }

    /**
     * show return to top button when scrolled to the 2nd page or above
     */
    open fun checkShowBackToTop() {
        // GridLayoutManager extends LinearLayoutManager, so the cast succeeds with the manager set
        // in setupViews. A null position counts as 0.
        val lastVisible =
            (requireView().findViewById<RecyclerView>(R.id.rv).layoutManager as? LinearLayoutManager)?.findLastVisibleItemPosition()
        // With pageSize 10, the button shows once index 10 (the eleventh item) is visible, meaning
        // the user has reached the second page.
        if ((lastVisible ?: 0) >= pageSize) {
            showReturnToTop()
        }
    }

    open fun isHeaderEnabled(): Boolean = true

    open fun isFooterEnabled(): Boolean = true

    open fun transformList(list: List<BEAN>) = list

    /**
     * reset to the first page before the data is requested again
     */
    open fun refreshData() {

        // runCatching covers calls made before setupViews has initialized the adapter.
        runCatching {
            adapter.emptyViewLayout.visibility = View.GONE
        }

        refreshing = true

        val springView = view?.findViewById<SpringView>(R.id.srl)

        // The header stays disabled until handleSuccessWithPage or handleFail enables it again,
        // which blocks a second pull while a refresh is pending.
        springView?.setEnableHeader(false)

        pageIndex = 1

    }

    /**
     * scroll to the top when list showing
     */
    fun scrollToTopWithoutRefresh() {

        val view = view?.findViewById<RecyclerView>(R.id.rv)
        val firstVisiblePosition =
            (view?.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()

        // A null position also differs from 0, but the null-safe call then does nothing because
        // the RecyclerView is missing too.
        if (firstVisiblePosition != 0)
            view?.smoothScrollToPosition(0)
    }

    /**
     * Silences the header's sound for this refresh, then starts a refresh through the SpringView
     * without a user pull.
     */
    fun finishRefresh() {
        (view?.findViewById<SpringView>(R.id.srl)?.getHeader() as? PullRefreshHeader)?.suppressSound()
        view?.findViewById<SpringView>(R.id.srl)?.callFresh()
    }

    fun setEmptyButtonText(str: String) {
        (emptyView as? DefaultEmptyView)?.emptyButtonText = str
    }

    fun setEmptyText(str: String) {
        (emptyView as? DefaultEmptyView)?.emptyText = str
    }

    /**
     * Defaults to the concrete subclass's class name, so each list type reads and writes its own
     * cache entry.
     */
    open val cacheKey: String
        get() = javaClass.name

    /**
     * load the cached list into the adapter
     */
    inline fun <reified T : BEAN> restoreCache() {
        Log.i("TAG", "BaseList : restoreCache")
        // If nothing is cached, the default "[]" restores an empty list; parse or cast failures
        // are swallowed by runCatching and leave the adapter unchanged.
        val json = KVPrefs.getString(cacheKey, "[]")
        // T is reified so Gson receives the element type as ArrayList<T> instead of a raw list of
        // maps.
        val pt = `$Gson$Types`.newParameterizedTypeWithOwner(null, ArrayList::class.java, T::class.java)
        runCatching {
            val data = Gson().fromJson<List<T>>(json, pt)
            adapter.setNewData(data.map { it as BEAN })
        }
    }

    /**
     * this means it will load a page every time scroll to bottom
     */
    open fun loadMoreData() {
        // Marks the next result as an append, so handleSuccessWithPage adds to the list and
        // handleFail only fails the footer.
        refreshing = false
        val springView = view?.findViewById<SpringView>(R.id.srl)

        springView?.setEnableFooter(false)
    }

    /**
     * Sets the text before showEmpty, so a caller-supplied message replaces the default no-data
     * text.
     */
    open fun showEmpty(text: CharSequence = getNoDataText()) {
        adapter.emptyViewLayout.visibility = View.VISIBLE
        (emptyView as? DefaultEmptyView)?.emptyText = text
        emptyView?.showEmpty()
        emptyView?.showEmptyBtn(shouldShowEmptyButton())
        emptyView?.showEmptyText(shouldShowEmptyText())
        emptyView?.rearrangePos()
        // Clearing inside runCatching means a missing or immutable data list leaves the current
        // rows on screen without throwing.
        runCatching {
            adapter.data.clear()
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * called first in onViewReady
     */
    abstract fun loadData()

    /**
     * called by setupViews
     */
    abstract fun createAdapter(): BaseQuickAdapter<BEAN, BaseQuickViewHolder>


    open fun shouldCacheData(): Boolean {
        return false
    }

    open fun shouldAutoRefresh(): Boolean {
        return true
    }

    protected fun cacheData(list: List<BEAN>) {
        Log.i("TAG", "BaseList : doCacheData")
        val json = Gson().toJson(list)
        KVPrefs.putString(cacheKey, json)
    }

    open fun getEmptyButtonAction(): (() -> Unit)? {
        return null
    }

    open fun getEmptyAction(): (() -> Unit)? {
        return null
    }

    open fun getEmptyIconRes(): Int {
        return com.pelroza.space.R.mipmap.empty_page
    }

    open fun getErrorIconRes(): Int {
        return com.pelroza.space.R.mipmap.error_page
    }

    open fun getBackToTopIconRes(): Int {
        return com.pelroza.space.R.mipmap.ic_back_to_top
    }

    /**
     * Returning null turns off both saving the list to the Bundle and restoring it.
     */
    open fun getBeanClass(): Class<BEAN>? = null

    open fun shouldSaveState() = true

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        if (shouldSaveState()) {

            // Any exception thrown while restoring, including from a null Bundle or an adapter not
            // yet created, is swallowed here and leaves the list as it was.
            runCatching {
                val beanCls = getBeanClass()

                if (beanCls != null) {
                    restoreFromBundle(savedInstanceState, beanCls)
                }
            }
        }
    }

    private val saveDataKey = "key_save_data"
    private val scrollPosKey = "key_pos"

    /**
     * Each JSON element is decoded separately with the concrete bean class, because BEAN is erased
     * at runtime.
     */
    private fun restoreFromBundle(savedInstanceState: Bundle?, beanCls: Class<BEAN>) {
        val data = savedInstanceState?.getString(saveDataKey, "[]")// data
        val jsonArray = JsonParser().parse(data).asJsonArray
        val gson = Gson()
        val list = mutableListOf<BEAN>()
        jsonArray.forEach { element ->
            list.add(gson.fromJson(element, beanCls))
        }
        adapter.setNewData(list)

        // An empty restored list shows the empty view. Otherwise the saved first-visible position
        // is applied after the next layout pass.
        if (adapter.getData().size == 0) {
            showEmpty()
        } else {
            val scrollPos: Int? = savedInstanceState?.getInt(scrollPosKey, 0)// pos
            //todo, stair scrolling, 临时解决.
            view?.findViewById<RecyclerView>(R.id.rv)?.post {
                view?.findViewById<RecyclerView>(R.id.rv)?.scrollToPosition(scrollPos ?: 0)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        if (shouldSaveState() && getBeanClass() != null) {
            // data
            val gson = Gson()
            val json = gson.toJson(adapter.getData())

            // 一个汉字现在为3个字节, 40kb以内
            val bytes = json.toByteArray(Charsets.UTF_8)

            // Integer division keeps payloads under 40 KiB: 40,959 bytes gives 39 and is saved in
            // full, while 40,960 bytes gives 40 and takes the fallback branch.
            if ((bytes.size / 1024) < 40) {
                outState.putString(saveDataKey, json)

                // pos
                val rv = view?.findViewById<RecyclerView>(R.id.rv) ?: return
                // A position of -1, returned when nothing is visible, is raised to 0.
                val scrollPos = ((rv.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: 0).coerceAtLeast(0)
                outState.putInt(scrollPosKey, scrollPos)
            } else {
                // An oversized list of more than 10 items is cut to its first 10, and the scroll
                // position is reset to 0 because later positions would no longer exist.
                if (adapter.getData().size > 10) {
                    val s = gson.toJson(adapter.getData().subList(0, 10))
                    outState.putString(saveDataKey, s)
                    outState.putInt(scrollPosKey, 0)
                } else {
                    // 一条数据都可以超过限制
                    val s = gson.toJson(adapter.getData())
                    outState.putString(saveDataKey, s)
                    outState.putInt(scrollPosKey, 0)
                }
            }
        } else {
            super.onSaveInstanceState(outState)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
