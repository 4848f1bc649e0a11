/*
 * Pages through one space's posts and runs the long-press post operations. Every page request
 * reads the query state held in the fields: sort order, scope, filter, day window and target post.
 * The setters change that state and call refreshPosts, which loads page 1 again. Replies go to
 * BaseListFragment's handleSuccess or handleFail. Page 1 also updates the host page's header,
 * scrolls to a target post and runs the loaded callback. Pin, bottom and disable requests go
 * through AdminViewModel, whose results are observed in observeActions; each success shows a toast
 * and reloads the list. Helper action classes reach this fragment's private methods through the
 * companion's static functions.
 */
package com.valtemex.melody.ui.dorsaren

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.admin.AdminViewModel
import app.api.AppConstants.PrivacyScope
import app.api.AppConstants.SortOrder
import app.comment.input.BaseSzoneBottomSheet
import app.comment.input.MultiEditBoard
import app.comment.input.SzoneFragment
import app.detail.net.DetailViewModel
import app.share.space.PrivacyScopeDialog
import app.space.tagdel.TagSearchDialogFragment
import app.ui.base.BaseListFragment
import app.ui.dialog.VipBaseTipsDialog
import app.ui.dialog2.CenterConfirmDialog
import app.ui.dialog2.PostOperationDialog
import app.ui.dialog2.TopMakerDialog
import com.pelroza.space.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.PostListBean
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import com.valtemex.melody.api.restapi.model.detail.FilterData
import com.valtemex.melody.api.restapi.requestbody.SpacePostBody
import com.valtemex.melody.api.restapi.requestbody.SpacePostFilterBody
import com.valtemex.melody.api.restapi.requestbody.TopicBody
import com.valtemex.melody.api.restapi.requestbody.VisibleScopeBody
import com.valtemex.melody.utils.extension.append
import com.valtemex.melody.utils.extension.beginAppend
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.get
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import kotlinx.coroutines.launch

/**
 * The post list of a space, shown inside the space page (BaseSzoneBottomSheet and its subclasses)
 * below the space header. It pages through the space's posts in the chosen order, scope, filter
 * or time window, and offers the post operations (copy, digest, delete, pin, tags, scope, report,
 * re-edit) on a long press.
 */
class SzonePostListFragment : BaseListFragment<PostListBean.PostsBean>() {

    /**
     * Static entry points take the fragment as an argument, so helper classes outside it can call
     * its private methods such as showVisibleScopeDialog, updateVisibleScope and
     * confirmDeletePost.
     */
    companion object {
        /**
         * onViewReady reads KEY_SPACE_ID back, and setSzoneId writes it again so the id survives
         * in the arguments.
         */
        const val KEY_SPACE_ID = "key_space_id"
        const val KEY_PAGE_LIMIT = "key_page_limit"

        @JvmStatic
        fun newInstance(spaceId: Long, pageLimit: Int): SzonePostListFragment {
            // The new fragment carries the space id and page limit in its arguments.
            return SzonePostListFragment().apply {
                arguments = Bundle().apply {
                    putLong(KEY_SPACE_ID, spaceId)
                    putInt(KEY_PAGE_LIMIT, pageLimit)
                }
            }
        }

        @JvmStatic
        fun showVisibleScopeDialogFor(fragment: SzonePostListFragment, scope: Int, postId: Long) {
            fragment.showVisibleScopeDialog(scope, postId)
        }

        @JvmStatic
        fun updateVisibleScopeFor(fragment: SzonePostListFragment, scope: Int, postId: Long) {
            fragment.updateVisibleScope(scope, postId)
        }

        @JvmStatic
        fun getPostActionViewModelOf(fragment: SzonePostListFragment): AdminViewModel =
            fragment.getPostActionViewModel()

        @JvmStatic
        fun isHasNextPageFor(fragment: SzonePostListFragment): Boolean = fragment.isHasNextPage

        @JvmStatic
        fun confirmDeletePostFor(
            fragment: SzonePostListFragment,
            confirmed: Boolean,
            adapter: DetailSzonePostAdapter,
            position: Int
        ) {
            fragment.confirmDeletePost(confirmed, adapter, position)
        }
    }

    /** Space whose posts are listed. */
    @get:JvmName("spaceIdValue")
    var spaceId: Long = 0L
        /**
         * spaceId changes only through setSzoneId, loadSzone or the arguments read in onViewReady.
         */
        private set

    /**
     * The property getter is renamed with JvmName so it does not clash with this explicit
     * getSpaceId on the JVM.
     */
    fun getSpaceId(): Long = spaceId

    /** Owner of the space; decides which post operations the viewer gets. */
    private var profileUserId: Long = 0L
    /**
     * detail is set by bindDetail. It decides whether the digest operation is offered, supplies
     * the tag page setting, and is handed to the adapter.
     */
    private var detail: SzoneDetailBean? = null

    /**
     * Defaults give the newest posts in every scope. While filterData is non-null, requestPage
     * switches to the filter endpoint. applyFilterType and applyTimeFilter clear it.
     */
    private var sortOrder: SortOrder = SortOrder.NEWEST
    private var scope: Int = PrivacyScope.ALL.value
    private var filterData: FilterData? = null

    /** End of the time window (ms), 0 when the list is not limited to a day. */
    private var timeFilter: Long = 0L

    /** Post (and comment) the list should start at, e.g. from a notification; 0 for none. */
    private var targetPostId: Long = 0L
    /**
     * targetPostId is sent only with page 1. scrollToTarget clears both target ids after the first
     * page, so later refreshes start from the top.
     */
    private var targetCommentId: Long = 0L

    /**
     * Taken from the last page reply; a null hasNext counts as false.
     */
    var isHasNextPage: Boolean = false
        private set

    /**
     * The display flags below are cached so that createAdapter can apply them to an adapter built
     * later. Their setters also push a new value to an adapter that already exists.
     */
    private var copyEnabled = true
    private var likeEnabled = true
    private var tagEnabled = true
    /**
     * Any non-null value, even "", blocks requestPage and keeps the list empty; loadSzone resets
     * it to null.
     */
    private var lockedText: String? = null
    private var jalmeRioSetting: SzoneDetailBean.JalmeRioSettingBean? = null
    private var textFrameUrl: String? = null
    /**
     * 0 means no colour chosen: createAdapter then skips setColorStyle.
     */
    private var mainColor = 0
    private var headerView: View? = null
    /**
     * Set by loadWithSort and never cleared, so it runs after every later page-1 load as well.
     */
    private var loadedCallback: (() -> Unit)? = null

    /**
     * Both view models are scoped to this fragment through ViewModelProvider(this) and are created
     * on first use.
     */
    private val detailViewModel: DetailViewModel by lazy {
        ViewModelProvider(this)[DetailViewModel::class.java]
    }
    private val actionViewModel: AdminViewModel by lazy {
        ViewModelProvider(this)[AdminViewModel::class.java]
    }

    /** Requests of the post operations (tags, multi delete). */
    @get:JvmName("postRepositoryValue")
    val postRepository: DetailViewModel?
        get() = if (isAdded) detailViewModel else null

    /**
     * Returns null while the fragment is not added, so callers must check before sending tag or
     * delete requests.
     */
    fun getPostRepository(): DetailViewModel? = postRepository

    fun getPostActionViewModel(): AdminViewModel = actionViewModel

    fun getAdapter2(): BaseQuickAdapter<PostListBean.PostsBean, BaseQuickViewHolder> = adapter

    /** The list adapter once the view exists, else null. */
    val listAdapter: DetailSzonePostAdapter?
        get() = if (adapterReady) adapter as? DetailSzonePostAdapter else null

    /** The adapter exists once the list view was set up. */
    private var adapterReady = false

    /**
     * This page name is returned by getPageName.
     */
    override fun getPageName(): String = "SzonePostListFragment"

    override fun isFooterEnabled(): Boolean = false

    /**
     * Loads here start only from refreshPosts and its callers, or from the refresh_post_list event
     * registered in loadData.
     */
    override fun shouldAutoRefresh(): Boolean = false

    /**
     * Arguments take precedence over the field. When there are no arguments, or the key is
     * missing, the current spaceId stays.
     */
    override fun onViewReady(savedInstanceState: Bundle?) {
        spaceId = arguments?.getLong(KEY_SPACE_ID, spaceId) ?: spaceId
        super.onViewReady(savedInstanceState)
        // A header passed in before the view existed is attached here, after the base setup.
        headerView?.let { addHeader(it) }
        observeActions()
    }

    override fun createAdapter(): BaseQuickAdapter<PostListBean.PostsBean, BaseQuickViewHolder> {
        // adapterReady is set right after construction, so the setters and listAdapter reach this
        // adapter from now on. The cached settings are then replayed onto it.
        val postAdapter = DetailSzonePostAdapter(requireContext(), spaceId)
        adapterReady = true
        postAdapter.setShowLikeArea(likeEnabled)
        postAdapter.setShowTags(tagEnabled)
        jalmeRioSetting?.let { postAdapter.setJalmeRio(it) }
        postAdapter.setSzoneDetail(detail)
        if (mainColor != 0) postAdapter.setColorStyle(mainColor)
        // A comment tap is handed to the hosting bottom sheet, which replies to that post and
        // comment.
        postAdapter.setCommentClickListener { post, commentId, _ ->
            (parentFragment as? BaseSzoneBottomSheet)?.replyToPost(post, commentId)
        }
        // Returning true consumes the long press, so no ordinary click follows it.
        postAdapter.setOnItemLongClickListener { _, _, position ->
            showPostOperations(position)
            true
        }
        postAdapter.setOnItemClickListener { _, _, position -> openPost(position, 0L) }
        postAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                com.valtemex.melody.R.id.tv_title -> openPost(position, 0L)
                // Opens the post scrolled to its first comment; when the post has no comments the
                // id is 0.
                com.valtemex.melody.R.id.fl_more_content ->
                    openPost(position, postAdapter.getData().getOrNull(position)?.comments?.firstOrNull()?.commentId ?: 0L)
                // In select mode the cover over the row takes its tap: the post is chosen or let go.
                com.valtemex.melody.R.id.multi_cover -> postAdapter.getData().getOrNull(position)?.let {
                    it.selected = !it.selected
                    // position is a data index, so the header count is added to get the row. For
                    // example, with one header, data index 2 is row 3.
                    postAdapter.notifyItemChanged(position + postAdapter.headerLayoutCount)
                }
            }
        }
        // Tag taps open the tag page with the space, its colour, owner status and the space
        // setting.
        postAdapter.setLikeClickListener { layoutPosition, post, style, _ -> likePost(postAdapter, layoutPosition, post, style) }
        postAdapter.setTagClickListener { tag -> Routers.toTagDetail(requireContext(), tag, spaceId, mainColor, isOwner(), detail?.setting) }
        return postAdapter
    }

    /** A tapped post opens with its comments on the space page; commentId: a comment to bring into view. */
    private fun openPost(position: Int, commentId: Long) {
        // Does nothing for a stale position or when the parent is not a SzoneFragment.
        val post = listAdapter?.getData()?.getOrNull(position) ?: return
        (parentFragment as? SzoneFragment)?.openPostDetail(post, commentId)
    }

    /**
     * Likes a post in a style (-1: the plain like, which undoes a like already given), then shows the counts the
     * server now holds for it.
     */
    private fun likePost(postAdapter: DetailSzonePostAdapter, layoutPosition: Int, post: PostListBean.PostsBean, style: Int) {
        // A post without an id is ignored.
        val postId = post.postId ?: return
        // Style -1 on an unliked post is a like, not a cancel: it is sent as style 0 by
        // coerceAtLeast. For example, style -1 with liked 0 calls likeTopicSync with 0.
        val cancel = style == -1 && post.liked == 1
        lifecycleScope.launch {
            // A thrown exception becomes a null result, which shows an error toast with a null
            // exception.
            val result = runCatching {
                if (cancel) detailViewModel.likeCancelTopicSync(spaceId, postId)
                else detailViewModel.likeTopicSync(spaceId, postId, style.coerceAtLeast(0))
            }.getOrNull()
            if (result?.isSuccess != true) {
                showErrorToast(result?.exception)
                return@launch
            }
            // Local state changes only after the server has accepted the like or cancel.
            post.liked = if (cancel) 0 else 1
            post.jalmeRio = if (cancel) 0 else style.coerceAtLeast(0)
            // likeNum is the sum over all styles; likeNumByStyle is the count of the post's
            // current style. For example, styles (0, 3) and (2, 5) with jalmeRio 2 give likeNum 8
            // and likeNumByStyle 5. If this second request fails, the counts stay as they were.
            runCatching { detailViewModel.getPostLikeStylesSync(spaceId, postId) }.getOrNull()?.result?.list?.let { styles ->
                post.likeNum = styles.sumOf { it.num }.toInt()
                post.likeNumByStyle = styles.find { it.style == post.jalmeRio }?.num?.toInt() ?: 0
            }
            // layoutPosition comes from the adapter's callback, so no header offset is added here.
            postAdapter.notifyItemChanged(layoutPosition)
            LiveEventBus.get().with("post_or_comment_like").post()
        }
    }

    override fun loadData() {
        // Only subscribes to the event, with this fragment as lifecycle owner; it loads nothing
        // itself.
        LiveEventBus.get().with("refresh_post_list").observe(this) { refreshData() }
    }

    /**
     * Every refresh asks for page 1.
     */
    override fun refreshData() {
        super.refreshData()
        requestPage(1)
    }

    override fun loadMoreData() {
        super.loadMoreData()
        // pageIndex is the base class's next page number.
        requestPage(pageIndex)
    }

    private fun requestPage(page: Int) {
        // With no space, or while locked, the base's refresh state is closed and no request is
        // sent.
        if (spaceId == 0L || lockedText != null) {
            finishRefresh()
            return
        }
        val order = sortOrder.value
        val filter = filterData
        // body is null when a filter is set, which selects the filter request below. That request
        // carries neither the day window nor the target post.
        val body = if (filter != null) null else SpacePostBody(
            spaceId, order, page, if (page == 1) targetPostId else 0L, scope, timeFilter
        )
        lifecycleScope.launch {
            val result = runCatching {
                val api = RequestManager.getInstance().apiService
                if (body != null) {
                    api.getTopicList(body).dataConvert()
                } else {
                    // Filter fields override the current state; visibleScope falls back to scope
                    // and noTag to false.
                    api.getTopicListByFilter(
                        SpacePostFilterBody(
                            spaceId, order, page, filter?.filter, filter?.contentType,
                            filter?.tagName, filter?.visibleScope ?: scope, filter?.noTag ?: false
                        )
                    ).dataConvert()
                }
            }.getOrNull()
            // The fragment may have been detached while the request ran; the reply is then
            // dropped.
            if (!isAdded || view == null) return@launch
            if (result != null && result.isSuccess && result.result != null) {
                val bean = result.result!!
                isHasNextPage = bean.hasNext ?: false
                handleSuccess(bean.posts ?: emptyList(), bean.hasNext)
                // Only page 1 updates the header count, scrolls to the target and runs the loaded
                // callback.
                if (page == 1) {
                    // The header counts the posts the list holds (in the scope or filter chosen).
                    (parentFragment as? SzoneFragment)?.header?.setListNum(bean.totalSize)
                    scrollToTarget()
                    loadedCallback?.invoke()
                }
            } else {
                // A thrown exception reaches handleFail as null.
                handleFail(result?.exception)
            }
        }
    }

    /** Brings the target post (from a notification) into view once the first page is shown. */
    private fun scrollToTarget() {
        // With no target nothing scrolls. Otherwise both ids are cleared whether or not the post
        // is on the first page.
        if (targetPostId == 0L) return
        val index = adapter.getData().indexOfFirst { it.postId == targetPostId }
        if (index >= 0) {
            // The header count turns the data index into a row, as in the multi_cover handler.
            view?.findViewById<RecyclerView>(com.valtemex.melody.R.id.rv)
                ?.scrollToPosition(index + adapter.headerLayoutCount)
        }
        targetPostId = 0L
        targetCommentId = 0L
    }

    /**
     * findCachedViewById returns findCachedView(id) for this id.
     */
    fun findCachedViewById(id: Int): View? = findCachedView(id)

    fun setSzoneId(id: Long) {
        spaceId = id
        // The id is also written into the arguments, so it holds when the view is built again.
        arguments = (arguments ?: Bundle()).apply { putLong(KEY_SPACE_ID, id) }
    }

    fun setProfileUserId(id: Long) {
        profileUserId = id
    }

    /** Shows another space: its posts are loaded from the first page. */
    fun loadSzone(id: Long) {
        setSzoneId(id)
        // Clearing the lock lets requestPage run for the new space.
        lockedText = null
        refreshPosts()
    }

    fun bindDetail(bean: SzoneDetailBean) {
        // bindDetail is stored even without an adapter, so createAdapter can pick it up later.
        detail = bean
        listAdapter?.setSzoneDetail(bean)
    }

    fun refresh() = refreshPosts()

    fun refreshPosts() {
        // Without a view nothing happens. Targets and filters set earlier stay for the first load
        // once the view exists.
        if (view == null) return
        // The list jumps to the top without triggering a base refresh; refreshData then requests
        // page 1.
        scrollToTopWithoutRefresh()
        refreshData()
    }

    /** Loads the first page in this order; onLoaded runs once that page is shown. */
    fun loadWithSort(order: SortOrder, onLoaded: () -> Unit) {
        sortOrder = order
        loadedCallback = onLoaded
        refreshPosts()
    }

    fun applySortOrder(order: SortOrder) {
        sortOrder = order
        refreshPosts()
    }

    fun sortPostsBy(order: SortOrder) = applySortOrder(order)

    /** Shows the "last updated" label on the posts, used with the update sort. */
    fun applySelectionEnabled(enabled: Boolean) {
        // Every row is redrawn so the label appears or disappears at once.
        listAdapter?.setShowLastUpdate(enabled)
        listAdapter?.notifyDataSetChanged()
    }

    /** Lists only the posts of one scope (all, owner's, others', mine). */
    fun applyFilterType(type: Int) {
        // A scope change drops any filter and day window.
        scope = type
        filterData = null
        timeFilter = 0L
        refreshPosts()
    }

    fun setFilter(type: Int) = applyFilterType(type)

    /**
     * The current scope is kept and is used when the filter has no visibleScope.
     */
    fun applyFilter(filter: FilterData) {
        filterData = filter
        timeFilter = 0L
        refreshPosts()
    }

    fun getTimeFilter(): Long = timeFilter

    /** Lists the posts up to endTime (the end of the chosen day). */
    fun applyTimeFilter(order: SortOrder, scope: Int, endTime: Long) {
        sortOrder = order
        this.scope = scope
        filterData = null
        timeFilter = endTime
        refreshPosts()
    }

    fun applySortOrderWithTime(order: SortOrder, scope: Int, endTime: Long) =
        applyTimeFilter(order, scope, endTime)

    fun resetTimeFilter() {
        // Returns without reloading when there was no window.
        if (timeFilter == 0L) return
        timeFilter = 0L
        refreshPosts()
    }

    fun setTargetPost(postId: Long, commentId: Long) {
        // refreshPosts sends the target post with the next page-1 request.
        targetPostId = postId
        targetCommentId = commentId
        refreshPosts()
    }

    fun setCopyEnabled(enabled: Boolean) {
        // Read only when the operations dialog is built, so no redraw is needed.
        copyEnabled = enabled
    }

    fun setLikeEnabled(enabled: Boolean) {
        likeEnabled = enabled
        listAdapter?.setShowLikeArea(enabled)
    }

    fun setTagEnabled(enabled: Boolean) {
        tagEnabled = enabled
        listAdapter?.setShowTags(enabled)
    }

    fun setJalmeRioSetting(setting: SzoneDetailBean.JalmeRioSettingBean) {
        jalmeRioSetting = setting
        listAdapter?.setJalmeRio(setting)
    }

    fun setTextFrameUrl(url: String?) {
        textFrameUrl = url
        listAdapter?.setBackgroundImagePath(url)
    }

    fun applyMainColor(color: Int) {
        mainColor = color
        listAdapter?.setColorStyle(color)
        listAdapter?.notifyDataSetChanged()
    }

    /** A locked space shows its lock text instead of posts. */
    fun showLocked(text: String?) {
        // A null text still locks the list, because the lock test is only for non-null.
        lockedText = text ?: ""
        // Without a view the lock takes effect at the next requestPage.
        if (view == null) return
        adapter.setNewData(emptyList())
        showEmpty(lockedText ?: "")
    }

    fun addHeader(header: View?) {
        // The header is kept even before the adapter exists; onViewReady attaches it later.
        header ?: return
        headerView = header
        if (!adapterReady) return
        // Only one header is attached: an adapter that already has one keeps it.
        if (adapter.headerLayoutCount > 0) return
        (header.parent as? ViewGroup)?.removeView(header)
        // The header is first taken off any former parent, since an Android view can have only one
        // parent.
        adapter.addHeaderView(header)
    }

    /** A new post was published in this space: the list starts again from the newest. */
    fun onPostPublished() {
        refreshPosts()
    }

    /** The host page stopped: a playing voice post is stopped. */
    fun onHostStop() {
        // stopAudio is called on the adapter; this does nothing when there is no adapter.
        listAdapter?.stopAudio()
    }

    fun setTypeface(tf: Typeface) {
        listAdapter?.applyTypefaceToRecycled(tf)
    }

    fun exitMultiMode() {
        // Leaves select mode, redraws every row and hides the host's board.
        listAdapter?.disableSelectMode()
        listAdapter?.notifyDataSetChanged()
        (parentFragment as? BaseSzoneBottomSheet)?.hideMultiEditBoard()
    }

    /** The board's buttons act on the chosen posts: tags added or cleared, the posts deleted, or select mode left. */
    fun bindMultiEditBoard(board: MultiEditBoard) {
        // The tag dialog gets the space under the same key as KEY_SPACE_ID; TagSelectCallback
        // receives the chosen tag.
        board.onAddTag = {
            TagSearchDialogFragment().apply {
                arguments = Bundle().apply { putLong("key_space_id", spaceId) }
                confirmListener = TagSelectCallback(this, this@SzonePostListFragment)
            }.showNow(childFragmentManager, "")
        }
        // Clearing tags and deleting posts run as suspend tasks in this fragment's lifecycleScope.
        board.onClearTag = { lifecycleScope.launch { ClearSelectedTagsTask(this@SzonePostListFragment)() } }
        board.onDeleteTag = { lifecycleScope.launch { DeleteSelectedPostsTask(this@SzonePostListFragment)() } }
        board.onCancel = { exitMultiMode() }
    }

    /** The space page hosting this list. */
    fun getCommentOrIdeaFragment(fragment: SzonePostListFragment): Fragment? = fragment.parentFragment

    /**
     * Both lookups return the parent of the given fragment, not of this one.
     */
    fun findCommentDialogAction(fragment: SzonePostListFragment): Fragment? = fragment.parentFragment

    /**
     * False while profileUserId is still 0.
     */
    private fun isOwner(): Boolean =
        profileUserId != 0L && profileUserId == AccountManager.getCurrentUserInfo().userId

    /** The operations offered for the post at this data position. */
    private fun showPostOperations(position: Int) {
        // position is a data index; a stale index shows nothing.
        val postAdapter = listAdapter ?: return
        val post = postAdapter.getData().getOrNull(position) ?: return
        val me = AccountManager.getCurrentUserInfo()
        val mine = post.user?.userId == me.userId
        val dialog = PostOperationDialog()
        dialog.post = post
        // Copy is offered when copying is enabled, to the space owner, or to the post's author.
        dialog.copyVisible = copyEnabled || isOwner() || mine
        // Delete is offered to the owner, to the author, or when the post is marked deletable 1.
        dialog.deleteVisible = isOwner() || mine || post.deletable == 1
        dialog.managing = isOwner()
        dialog.reeditable = mine
        dialog.makeTopVisible = isOwner()
        dialog.makeBottomVisible = isOwner()
        // positionType 1 means pinned to the top and 2 means at the bottom; these pick the
        // dialog's toggle labels.
        dialog.topped = post.positionType == 1
        dialog.bottomed = post.positionType == 2
        // Digest is offered only for a public space; a null detail counts as not public.
        dialog.digestEnabled = detail?.isPublic() == true
        dialog.digested = post.premium == 1
        dialog.tagVisible = tagEnabled && (isOwner() || mine)
        dialog.tagEditing = !post.richContentBody?.tags.isNullOrEmpty()
        // Role 2 viewers get the disable operation, but not on their own posts.
        dialog.disableTopicShown = me.role == 2 && !mine
        dialog.setOnCopyTopicAction(CopyPostContentAction(postAdapter, position, this))
        dialog.setOnAddDigestAction(PremiumToggleAction(postAdapter, position, this))
        dialog.setOnDeleteTopicAction({ askDeletePost(postAdapter, position) })
        dialog.setOnDisableTopicAction(PostActionCallback(postAdapter, position, this))
        dialog.setOnReportAction(ReportPostAction(postAdapter, position, this))
        dialog.setOnVisibleScopeAction(ScopeSelectAction(postAdapter, position, this, dialog))
        dialog.setOnAddTagAction(OpenTagDialogAction(postAdapter, position, this, dialog))
        // Starts select mode with this post chosen and tells the host to switch to the delete
        // board.
        dialog.setOnMultiChooseAction {
            dialog.dismissAllowingStateLoss()
            postAdapter.selectItemMulti(position)
            (parentFragment as? BaseSzoneBottomSheet)?.onDeleteSwitch(true)
        }
        dialog.setOnMakeTopAction(ItemClickAction(postAdapter, position, dialog, this))
        dialog.setOnMakeBottomAction(PostLongClickAction(postAdapter, position, this, dialog))
        // Re-edit opens the post for editing only with the reedit privilege; a null privileges
        // object counts as no privilege.
        dialog.setOnReeditAction {
            if (me.privileges?.reedit == true) DismissAndShowDetailAction(dialog, this, post).invoke()
            else showReeditVipTip(dialog)
        }
        dialog.showNow(childFragmentManager, "")
    }

    /** Re-editing is a member privilege: without it the tip leads to the member page. */
    private fun showReeditVipTip(operations: PostOperationDialog) {
        // The operations dialog is closed before the tip opens, so only one dialog shows.
        operations.dismissAllowingStateLoss()
        VipBaseTipsDialog().apply {
            title = StringManifest.toXmlString(R.string.member_privilege_rights)
            val page = this@SzonePostListFragment
            subTitle = "".beginAppend().append(page.getString(R.string.reedit_privilege), page.resources.getColor(R.color.red_dot_ff4b87))
                .append(page.getString(R.string.reedit_privilege_tip)).get()
            confirmText = StringManifest.toXmlString(R.string.check_member_privilege)
            confirmAction = OpenMemberPageAction(this@SzonePostListFragment, this)
        }.showNow(childFragmentManager, "")
    }

    private fun askDeletePost(postAdapter: DetailSzonePostAdapter, position: Int) {
        // Delete asks first; PostRemoveConfirm receives false on cancel, and confirmDeletePost
        // then returns at once.
        val dialog = CenterConfirmDialog()
        dialog.title = StringManifest.toXmlString(R.string.delete)
        dialog.subtitleVisible = false
        dialog.resultCallback = { confirmed ->
            dialog.dismissAllowingStateLoss()
            PostRemoveConfirm(this, postAdapter, position).invoke(confirmed)
        }
        dialog.showNow(childFragmentManager, "")
    }

    private fun confirmDeletePost(confirmed: Boolean, postAdapter: DetailSzonePostAdapter, position: Int) {
        if (!confirmed) return
        // The post is fetched by position now, but it is removed by looking it up again after the
        // reply, because the list may have changed while the request ran.
        val post = postAdapter.getData().getOrNull(position) ?: return
        lifecycleScope.launch {
            val result = runCatching {
                RequestManager.getInstance().apiService.deleteTopicMsg(TopicBody(spaceId, post.postId)).dataConvert()
            }.getOrNull()
            if (result?.isSuccess == true) {
                val index = postAdapter.getData().indexOf(post)
                if (index >= 0) postAdapter.remove(index)
                (parentFragment as? SzoneFragment)?.header?.onIdeaRemoved()
                showToast(getString(R.string.delete_success))
                LiveEventBus.get().with("refresh_user_profile").post()
            } else {
                showErrorToast(result?.exception)
            }
        }
    }

    /**
     * The dialog opens on the current scope; TopDurationSelected handles the choice for this post.
     */
    private fun showVisibleScopeDialog(scope: Int, postId: Long) {
        val dialog = PrivacyScopeDialog()
        dialog.scopeType = scope
        dialog.onScopeSelected = TopDurationSelected(dialog, scope, this, postId)
        dialog.showNow(childFragmentManager, "")
    }

    private fun updateVisibleScope(scope: Int, postId: Long) {
        lifecycleScope.launch {
            val result = runCatching {
                RequestManager.getInstance().apiService
                    .updateVisibleScope(VisibleScopeBody(spaceId, postId, scope)).dataConvert()
            }.getOrNull()
            // Only the local copy's visibleScope changes; the list is not reloaded.
            if (result?.isSuccess == true) {
                val data = adapter.getData()
                val index = data.indexOfFirst { it.postId == postId }
                if (index >= 0) {
                    // The post is found by id and its row includes the header offset.
                    data[index].richContentBody?.visibleScope = scope
                    adapter.notifyItemChanged(index + adapter.headerLayoutCount)
                }
                showToast(R.string.action_success)
            } else {
                showErrorToast(result?.exception)
            }
        }
    }

    /** Asks before taking a post off the top. */
    fun confirmCancelTopData(data: PostListBean.PostsBean) {
        // The result arrives through getCancelTopResult in observeActions; cancelling only closes
        // the dialog.
        val dialog = CenterConfirmDialog()
        dialog.title = StringManifest.toXmlString(R.string.cancel_meke_top)
        dialog.subtitleVisible = false
        dialog.resultCallback = { confirmed ->
            if (confirmed) actionViewModel.cancelDataTop(spaceId, data.postId)
            dialog.dismissAllowingStateLoss()
        }
        dialog.showNow(childFragmentManager, "")
    }

    /** Pins a post to the top, first or second place as chosen in the dialog (flag 1: first only). */
    fun makeTopData(data: PostListBean.PostsBean, flag: Int) {
        // A post without an id is ignored. Flag 1 pins to the first place at once, with no dialog.
        val postId = data.postId ?: return
        if (flag == 1) {
            actionViewModel.makeDataTop(spaceId, postId, 1)
            return
        }
        // Otherwise the dialog offers first place (MemberMakeTopClick) or second place, which
        // sends 2.
        val dialog = TopMakerDialog()
        dialog.firstTopAction = MemberMakeTopClick(dialog, this, data)
        dialog.secondTopAction = {
            dialog.dismissAllowingStateLoss()
            actionViewModel.makeDataTop(spaceId, postId, 2)
        }
        dialog.showNow(childFragmentManager, "")
    }

    private fun observeActions() {
        // Every action result shows a toast and reloads from page 1 on success.
        val onDone: (WrapResult<Any>) -> Unit = { result ->
            if (result.isSuccess) {
                showToast(R.string.action_success)
                refreshPosts()
            } else {
                showErrorToast(result.exception)
            }
        }
        // A pin or its cancelling changes how many more posts may be pinned: the space page asks again (SzoneFragment).
        val onTopsChanged: (WrapResult<Any>) -> Unit = { onDone(it); (parentFragment as? SzoneFragment)?.queryAndUpdateData() }
        // The observers are tied to the view's lifecycle, which is why they are registered in
        // onViewReady.
        actionViewModel.getMakeTopResult().observe(viewLifecycleOwner) { onTopsChanged(it) }
        actionViewModel.getCancelTopResult().observe(viewLifecycleOwner) { onTopsChanged(it) }
        actionViewModel.getMakeBottomResult().observe(viewLifecycleOwner) { onDone(it) }
        actionViewModel.getCancelBottomResult().observe(viewLifecycleOwner) { onDone(it) }
        actionViewModel.getDisablePostResult().observe(viewLifecycleOwner) { onDone(it) }
    }
}
