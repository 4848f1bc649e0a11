/*
 * Shows a paged list of comments under one space post, with the post itself pinned at row 0, and
 * handles likes, replies, deletion, reporting, copying and admin hiding from a long-press menu.
 * loadData creates the DetailViewModel and registers the observers, so it must run before any
 * load. initWithData then stores the ids and calls refreshData. Each comment page arrives through
 * commentListResult, passes through handleSuccess into the adapter, and is followed by an
 * asynchronous fetch of like styles. Comments the user sends are spliced into the list locally,
 * and commentCount and the title are kept in step with every insert and delete.
 */
package app.comment.input

import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.admin.AdminViewModel
import app.api.AppConstants.SortOrder
import app.detail.net.DetailViewModel
import app.ui.base.BaseActivity2
import app.ui.base.BaseListFragment
import app.ui.dialog2.ConfirmDialog
import app.ui.dialog2.PostOperationDialog
import app.ui.dialog2.UserProfileDialog
import com.pelroza.space.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.account.UserInfo
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.CommentListBean
import com.valtemex.melody.api.restapi.model.CommentsBean
import com.valtemex.melody.api.restapi.model.SentCommentsBean
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import com.valtemex.melody.api.restapi.model.detail.PostLikeStylesBean
import com.valtemex.melody.api.restapi.requestbody.SendPostMessageBody
import com.valtemex.melody.api.restapi.requestbody.SpacePostIdBody
import com.valtemex.melody.ui.dorsaren.SzoneDetailPostCommentAdapter
import com.valtemex.melody.utils.BitmapUtil
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.NumberUtils
import com.valtemex.melody.utils.extension.append
import com.valtemex.melody.utils.extension.beginAppend
import com.valtemex.melody.utils.extension.get
import com.valtemex.melody.utils.extension.hideLoading
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showLoading
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.weiget.CommentPanelFrameLayout
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.weiget.adapter.loadmore.DetailLoadMoreView
import com.valtemex.melody.utils.DimenUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Comment panel built on BaseListFragment; the adapter is always a SzoneDetailPostCommentAdapter,
 * and several methods cast to it without a check.
 */
class SzonePostCommentDialog : BaseListFragment<CommentsBean>() {
    /**
     * Created in loadData with ReflectViewModelFactory; being lateinit, any use before loadData
     * throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: DetailViewModel
    var szoneDetail: SzoneDetailBean? = null
    /**
     * The post shown at row 0; the list observer force-unwraps it, so initWithData must set it
     * before the first page arrives.
     */
    var topComment: CommentsBean? = null
    /**
     * Drives the title through updateTitle; decremented on each successful delete and incremented
     * on each local insert.
     */
    var commentCount = 0
    /**
     * Compared with the logged-in account's userId to decide whether delete is offered, and
     * allowed, for comments not flagged deletable.
     */
    var currentUserId: Long = 0
    /**
     * When nonzero, refreshData loads the list anchored at this comment; it also seeds
     * shouldHighlight in initWithData.
     */
    var rootCommentId: Long = 0
    /**
     * -1 means no delete is pending; confirmDelete sets it and the postCommentIdData observer
     * removes that row.
     */
    var pendingDeletePosition: Int = -1
    /**
     * spaceId and postId stay -1 until initWithData; listType is passed unchanged to every view
     * model request.
     */
    var spaceId: Long = -1
    var postId: Long = -1
    var listType = 1
    /**
     * Holds the enum's int value, because the load calls take an Int.
     */
    private var sortOrder: Int = SortOrder.NEWEST.value
    /**
     * Besides the adapter's download flag, this decides whether other users' comments can be
     * copied.
     */
    private var canReply = true

    /**
     * Resolved lazily from this fragment's ViewModelProvider on first access; if building that
     * Lazy throws, a Lazy that instantiates AdminViewModel by reflection is used instead.
     */
    private val actionViewModel: AdminViewModel by runCatching {
        lazy { ViewModelProvider(this)[AdminViewModel::class.java] }
    }.getOrElse {
        it.printStackTrace()
        lazy { AdminViewModel::class.java.newInstance() }
    }
    /**
     * Both click listeners receive the tapped bean and postId; they default to no-op objects until
     * a host assigns them.
     */
    var replyClickListener: (CommentsBean, Long) -> Unit = IgnoreCommentLongClick
    var topCommentClickListener: (CommentsBean, Long) -> Unit = IgnoreCommentClick
    /**
     * Invoked when the slide panel reports onDismiss, before its offset is reset.
     */
    var dismissCallback: () -> Unit = NoOpAction


    private object NoOpAction: ()->Unit{
         override fun invoke() {

        }
    }

    /**
     * Builds view models through their no-arg constructor; reflection failures are rethrown
     * wrapped in a RuntimeException naming the class.
     */
    private class ReflectViewModelFactory : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            try {
                return modelClass.newInstance()
            } catch (e: InstantiationException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: IllegalAccessException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            }
        }
    }

    /**
     * Formats commentCount with simplifyNumber into the title string; nothing happens while the
     * view is null.
     */
    private fun updateTitle() {
        view?.findViewById<TextView>(com.valtemex.melody.R.id.tv_title)?.text =
            StringManifest.toXmlString(
                R.string.comment_back,
                NumberUtils.simplifyNumber(commentCount.toLong())
            )
    }


    /**
     * Returns the adapter data index for a new comment: 1 for a top-level comment (just below the
     * pinned post), otherwise one past its root comment, or 0 if that root is not loaded. Example:
     * data [post, A(id 5), B] with root 5 gives indexOf(A)+1 = 2.
     */
    private fun findInsertIndex(rootCommentId: Long): Int {
        if (rootCommentId == 0L) return 1
        val adapter = adapter
        val bean = adapter.getData().firstOrNull { it.commentId == rootCommentId }
        val position = if (bean == null) 0 else {
            adapter.getData().indexOf(bean) + 1
        }
        return position
    }

    private object IgnoreCommentClick : (CommentsBean,Long)->Unit{
        override fun invoke(p1: CommentsBean, p2: Long) {

        }

    }

    private object IgnoreCommentLongClick : (CommentsBean,Long)->Unit{
        override fun invoke(p1: CommentsBean, p2: Long) {

        }

    }

    /**
     * Scans every row for the id and, on a match, scrolls to it and sets shouldLight to 1 or 0;
     * headerLayoutCount is added so data indexes map to adapter positions.
     */
    fun highlightComment(rootCommentId: Long, shouldLight: Boolean = false) {
        if (rootCommentId == 0L) return
        val rv = view?.findViewById<RecyclerView>(com.valtemex.melody.R.id.rv) ?: return
        val adapter = rv.adapter as? SzoneDetailPostCommentAdapter ?: return
        adapter.getData().forEachIndexed { index, bean ->
            if (bean.commentId == rootCommentId) {
                rv.scrollToPosition(this.adapter.headerLayoutCount + index)
                bean.shouldLight = if (shouldLight) 1 else 0
                this.adapter.notifyItemChanged(index + this.adapter.headerLayoutCount)
            }
        }
    }

    /**
     * Shared by the disable-post and disable-comment results: on success it toasts and reloads,
     * otherwise it shows the exception.
     */
    private val actionResultObserver = Observer<Any> { res ->
        res as WrapResult<*>
        if (res.isSuccess) {

            showToast(getString(R.string.action_success))
            refreshData()
        } else {
            showErrorToast(res.exception)
        }
    }


    /**
     * Sends the cancel or like request according to the state before the flip, then updates the
     * bean locally without waiting for the reply. Example: liked=1, likeNum=7 sends
     * cancelTopicAction and leaves liked=0, likeNum=6; jalmeRio is reset to 0 either way.
     */
    private fun toggleLike(adapter: SzoneDetailPostCommentAdapter, position: Int) {
        val bean = adapter.getData()[position]
        if (bean.liked == 1) {
            viewModel.cancelTopicAction(
                spaceId, bean.commentId!!, listType
            )
        } else {
            viewModel.loadTopicAction(
                spaceId, bean.commentId!!, listType
            )
        }
        if (bean.liked == 1) {
            bean.liked = 0
            bean.likeNum--
        } else {
            bean.liked = 1
            bean.likeNum++
        }
        bean.jalmeRio = 0
        adapter.notifyItemChanged(position)
    }

    /**
     * Like handling for the view-type-0 row, where produce -1 means no style was chosen. A liked
     * row with -1 is unliked. Otherwise a like is sent, and a chosen style sets likeNumByStyle to
     * defaultProduce when the same style is reselected while liked, else defaultProduce+1.
     * Example: defaultProduce 3, current style 2 and liked: choosing 2 gives 3, choosing 4 gives
     * 4. likeNum rises only if the row was not liked before.
     */
    private fun applyJalmeRio(
        adapter: SzoneDetailPostCommentAdapter,
        index: Int,
        produce: Int,
        defaultProduce: Int
    ) {
        val bean: CommentsBean? = adapter.data[index]
        if (bean != null) {
            if (bean.liked == 1 && produce == -1) {
                bean.likeNum--
                bean.liked = 0
                bean.jalmeRio = 0
                requestLike(false, bean, 0)
            } else {
                if (produce == -1) {
                    requestLike(true, bean, 0)
                    //不管成功还是失败，都改成新的style
                    bean.jalmeRio = 0
                } else {
                    requestLike(true, bean, produce)
                    val produceNum = if (bean.jalmeRio == produce && bean.liked == 1) {
                        defaultProduce
                    } else {
                        defaultProduce + 1
                    }
                    bean.likeNumByStyle = produceNum
                    bean.jalmeRio = produce
                }
                if (bean.liked == 0) {
                    bean.likeNum++
                }
                bean.liked = 1
            }
            adapter.notifyItemChanged(index)
        }
        // Posts the row on "post_like" whichever branch ran, even when the bean was null.
        LiveEventBus.get().with("post_like").postValue(adapter.data[index])
    }

    /**
     * Called once from loadData; every registration is tied to this fragment's lifecycle, so
     * observers stop when it is destroyed.
     */
    private fun initObservers() {
        actionViewModel.getDisablePostResult().observe(this, actionResultObserver)
        actionViewModel.getDisableCommentResult().observe(this, actionResultObserver)
        viewModel.commentListResult.observe(this) {
            if (it.isSuccess && it.result != null) {
                val result = it.result as CommentListBean
                // A deleted target only produces a toast; the returned comments are still applied.
                if (result.targetDeleted) {
                    showToast(R.string.query_comment_err)
                }
                handleSuccess(result.comments, result.hasNext)
                // Like styles are fetched after the list is applied; an exception becomes null and
                // is ignored, and a null list leaves the adapter untouched.
                CoroutineScope(Dispatchers.Main).launch {
                    val statusResult: WrapResult<*>? = runCatching {
                        viewModel.getPostLikeStylesSync(
                            spaceId,
                            postId
                        )
                    }.getOrNull()
                    if (statusResult?.isSuccess == true) {
                        (adapter as SzoneDetailPostCommentAdapter).setLikeResults((statusResult.result as PostLikeStylesBean?)?.list ?: return@launch)
                    }
                }
                //在顶部插入主贴
                if (pageIndex == 2 && !adapter.data.contains(topComment)) {
                    adapter.addData(0, topComment!!)
                    // The empty footer is added only when the first page has no comments and no
                    // footer exists yet; every other case clears footers so a stale empty view
                    // never stays under real comments.
                    if (result.comments.size == 0 && adapter.footerLayoutCount == 0) {
                        val emptyView = createEmptyView()
                        adapter.addFooterView(emptyView)
                    } else {
                        adapter.removeAllFooterView()
                    }
                } else {
                    adapter.removeAllFooterView()
                }
            } else {
                handleFail(it.exception)
            }
        }
        // Result of a comment deletion: the count and title drop first, then the pending row is
        // removed with errors swallowed. Then a row with the returned commentId is removed, or, if
        // none is found, the parent BaseSzoneBottomSheet refreshes its post list.
        viewModel.postCommentIdData.observe(this) {
            if (it.isSuccess) {

                showToast(getString(R.string.delete_success))
                commentCount--
                updateTitle()
                if (pendingDeletePosition != -1) {
                    try {
                        adapter.remove(pendingDeletePosition)
                    } catch (_: Throwable) {
                    }
                }
                val idBean = it.result
                val bean = adapter.getData().firstOrNull {
                    it.commentId == idBean?.commentId
                }
                if (bean == null) {
                    val parentDialog = parentFragment as? BaseSzoneBottomSheet
                    parentDialog?.refreshPostList(postId,commentCount)
                } else {
                    adapter.remove(bean)
                }
            } else {
                showToast(it.exception?.message?:getString(R.string.net_error))
            }
        }

        // Reloads only when the event carries this panel's spaceId and postId; the refresh is
        // posted to the main looper because the event may arrive on another thread.
        LiveEventBus.get().with("AI_COMMENT_REFRESH").observe(this) {
            Log.e("nova", "initObserver: 收到刷新消息了--" + spaceId + "--%" + postId + "--" + it)
            if (it is SpacePostIdBody) {
                if (it.spaceId == spaceId && it.postId == postId) {
                    Handler(Looper.getMainLooper()).post {
                        Log.e("nova", "initObserver: 走进来了刷新数据")
                        refreshData()
                    }
                }
            }
        }
    }

    /**
     * Called from createAdapter; it has no effect if the view is not yet created.
     */
    private fun applyTitleStyle() {
        val titleView = view?.findViewById<TextView>(com.valtemex.melody.R.id.tv_title)
        titleView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        titleView?.setTextColor(resources.getColor(R.color.white_80alpha))
    }

    /**
     * Comment id to scroll to and light after the next successful load; 0 means none, and it is
     * cleared once the delayed highlight runs.
     */
    var shouldHighlight: Long = 0

    fun clearAdapterState() {
        (adapter as? SzoneDetailPostCommentAdapter)?.stopAudio()
    }

    /**
     * Does nothing while the list is empty, so a comment sent before the first page loads is not
     * inserted. The new row is marked lit, placed by findInsertIndex, and counted, and
     * "refresh_post" is broadcast with the sent bean.
     */
    private fun insertSentComment(topComment: CommentsBean?, sentComment: SentCommentsBean?) {
        if (adapter.data.size == 0) return
        val adapter = adapter
        val index = findInsertIndex(sentComment?.rootCommentId ?: 0L)
        val list = sentComment?.toComments(szoneDetail?.alias)
        if (list != null) {
            list.shouldLight = 1
            adapter.addData(index, list)
            //上一个需要更新
            if (index - 1 > 0) {
                // The index-1 > 0 test means the pinned post at row 0 is never refreshed here.
                adapter.notifyItemChanged(index - 1)
            }
            // Passing false scrolls to topComment's root comment and resets its shouldLight to 0;
            // a zero root id returns at once.
            highlightComment(topComment?.rootCommentId ?: 0, false)

            commentCount++
            updateTitle()
            LiveEventBus.get().with("refresh_post").postValue(sentComment)
        }
    }

    /**
     * Only userId is copied into a fresh UserInfo before the profile dialog is shown synchronously
     * with showNow.
     */
    private fun openUserProfile(info:UserInfo){
        val userInfo = UserInfo()
        userInfo.userId = info.userId
        val dialog = UserProfileDialog(userInfo, null, spaceId)
        dialog.showNow(childFragmentManager, "")
    }

    private fun openUserProfileAt(adapter:BaseQuickAdapter<*,*>,i:Int){
        val info = (adapter as SzoneDetailPostCommentAdapter).data[i].user.toUserInfo()
        openUserProfile(info)
    }

    /**
     * A cancelled confirmation returns at once. The request runs in a Main-dispatcher scope not
     * tied to the lifecycle, and reads the comment id from adapter.data[position] when it starts.
     * On success, each follow-up step is wrapped in runCatching, so a failure in one does not skip
     * the rest.
     */
    private fun confirmDelete(
        adapter: SzoneDetailPostCommentAdapter,
        confirm: Boolean,
        position: Int,
        deleteItem: CommentsBean
    ) {
        if (!confirm) return
        pendingDeletePosition = position
        CoroutineScope(Dispatchers.Main).launch {
            showLoading()
            val result = runCatching {
                viewModel.deleteTopicComment(
                    spaceId,
                    postId,
                    adapter.data[position].commentId!!, listType
                )
            }.getOrNull()
            hideLoading()
            if (result?.isSuccess == true) {
                runCatching {
                    showToast(StringManifest.toXmlString(R.string.delete_success))
                }
                commentCount--
                updateTitle()
                runCatching {
                    adapter.remove(deleteItem)
                }
                runCatching {
                    val parentDialog = parentFragment as? BaseSzoneBottomSheet
                    // deleteItem.postId was set to this panel's postId in the delete action, so
                    // the force-unwrap holds for items passed from there.
                    parentDialog?.refreshPostList(deleteItem.postId!!,commentCount)
                }

            } else {
                showErrorToast(result?.exception)
            }
        }
    }

    /**
     * Stored for the copy rule in the long-press menu and forwarded to the adapter's
     * setCanDownload.
     */
    fun setAllowReply(canReply: Boolean) {
        this.canReply = canReply
        (adapter as? SzoneDetailPostCommentAdapter)?.setCanDownload(canReply)
    }

    /**
     * Forwards the flag to the adapter's setShowLikeEmoji; nothing happens before the adapter is a
     * SzoneDetailPostCommentAdapter.
     */
    fun setAvatarVisible(visible: Boolean) {
        (adapter as? SzoneDetailPostCommentAdapter)?.setShowLikeEmoji(visible)
    }

    /**
     * Forwards the flag to the adapter's setShowTags.
     */
    fun setNameVisible(visible: Boolean) {
        (adapter as? SzoneDetailPostCommentAdapter)?.setShowTags(visible)
    }



    /**
     * Reloads straight away so the list reflects the new order.
     */
    fun setSortOrder(order: SortOrder) {
        sortOrder = order.value
        refreshData()
    }

    /** 评论列表底色跟随空间主色 */
    fun updateMainColor(color: Int) {
        // Uses the same genAppointmentListColor mapping that updatePageState applies to the
        // content background.
        view?.setBackgroundColor(com.valtemex.melody.utils.BitmapUtil.genAppointmentListColor(color))
    }

    /**
     * Kept in szoneDetail so createAdapter can apply it later; an existing adapter gets it now,
     * with any exception swallowed.
     */
    fun applySzoneDetail(detail: SzoneDetailBean?) {
        szoneDetail = detail
        runCatching {
            (adapter as? SzoneDetailPostCommentAdapter)?.setDetailData(detail)
        }
    }

    /**
     * Runs in the view's lifecycle scope, so it is cancelled when the view is destroyed. A failed
     * like or unlike shows an error and leaves the caller's local bean changes as they are. Style
     * results are applied no sooner than 1000 ms after the start: a request taking 300 ms waits
     * 700 ms more, and one taking 1200 ms does not wait.
     */
    private fun requestLike(isLike: Boolean, bean: CommentsBean, jalmeRio: Int) {
        val startTime = System.currentTimeMillis()
        viewLifecycleOwner.lifecycleScope.launch {
            val result = runCatching {
                if (isLike) viewModel.likeTopicSync(
                    spaceId,
                    bean.postId!!,
                    jalmeRio
                ) else viewModel.likeCancelTopicSync(spaceId, bean.postId!!)
            }.getOrNull()
            if (result?.isSuccess != true) {
                showErrorToast(result?.exception)
                return@launch
            }
            val req = runCatching {
                viewModel.getPostLikeStylesSync(
                    spaceId,
                    postId
                )
            }.getOrNull()
            if (req?.isSuccess == true) {
                val duration = System.currentTimeMillis() - startTime
                val remainingDelay = 1000 - duration
                if (remainingDelay > 0) {
                    delay(remainingDelay)
                }
                (adapter as SzoneDetailPostCommentAdapter).setLikeResults(req.result?.list ?: return@launch)
            }
        }
    }

    fun setJalmeRioSetting(style: SzoneDetailBean.JalmeRioSettingBean) {
        (adapter as? SzoneDetailPostCommentAdapter)?.setJalmeRio(style)
    }

    fun setBackgroundUrl(url: String) {
        (adapter as? SzoneDetailPostCommentAdapter)?.setBackgroundUrl(url)
    }

    /**
     * Empties the adapter data and resets the count, so the title shows zero.
     */
    fun clear() {
        adapter.data.clear()
        adapter.notifyDataSetChanged()
        commentCount = 0
        updateTitle()
    }

    /**
     * Returns silently when the fragment is not attached. Otherwise it stores every id, sets
     * shouldHighlight to rootCommentId so the first load scrolls to that comment, and reloads.
     */
    fun initWithData(
        firstData: CommentsBean,
        spaceId: Long,
        postId: Long,
        commentCount: Int,
        rootCommentId: Long = 0,
        listType: Int
    ) {
        if (!isAdded || isDetached) return
        this.topComment = firstData
        this.spaceId = spaceId
        this.postId = postId
        this.commentCount = commentCount
        this.rootCommentId = rootCommentId
        this.shouldHighlight = rootCommentId
        this.listType = listType
        (adapter as SzoneDetailPostCommentAdapter).setSpaceId(spaceId)
        updateTitle()
        refreshData()
    }

    /**
     * Wires the adapter's callbacks; parentFragment is cast to SzoneFragment without a check, so
     * hosting this panel elsewhere throws ClassCastException. spaceId here may still be -1, which
     * is why initWithData calls setSpaceId later.
     */
    override fun createAdapter(): BaseQuickAdapter<CommentsBean, BaseQuickViewHolder> {
        val adapter = SzoneDetailPostCommentAdapter(requireContext(), spaceId)
        adapter.setDetailData(szoneDetail)
        applyTitleStyle()
        adapter.setFlyImage(
            view?.findViewById<ImageView>(com.valtemex.melody.R.id.fake_like_anim_comment_view)
        )
        val spaceSetting = (parentFragment as SzoneFragment).mDetailData
        adapter.setSpaceSetting(spaceSetting?.setting)
        // Broadcasts "post_or_comment_like" first, then routes view type 0 to the style-based
        // applyJalmeRio and every other row to toggleLike.
        adapter.setLikeCallback { pos, commentsBean, style, num ->
            LiveEventBus.get().with("post_or_comment_like").post()
            if (adapter.getItemViewType(pos) == 0) {
                applyJalmeRio(adapter, pos, style, num)
            } else {
                toggleLike(adapter, pos)
            }
        }
        // An avatar tap opens the author's profile; a web card tap opens the card link with its
        // title.
        adapter.setOnItemChildClickListener{ clickedAdapter, view, i ->
            run {
                if (view.id == R.id.iv_user_avatar) {
                    openUserProfileAt(adapter,i)
                } else if(view.id == R.id.web_card){
                    val bean = (clickedAdapter as SzoneDetailPostCommentAdapter).getData()[i]
                    val url = bean.richContentBody.link.url
                    CommonUtil.openUrl(
                        adapter.context,
                        url,
                        bean.richContentBody.link.title
                    )
                }
            }
        }
        adapter.setUserClickCallback {openUserProfile(it)}
        // Row 0 goes to topCommentClickListener and every other row to replyClickListener.
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            val bean = adapter.getData()[position]
            if (position == 0) {
                topCommentClickListener(bean,postId)
            } else {
                replyClickListener(bean,postId)
            }
        }
        // A new menu is built on each long press. Delete is offered only below row 0, when the row
        // is deletable or currentUserId matches the account. Copy is always offered for the user's
        // own content and for others only when canReply is set. Hiding is offered to role 2 on
        // content by other authors.
        adapter.onItemLongClickListener = BaseQuickAdapter.OnItemLongClickListener { _, _, position ->
            val dialog = PostOperationDialog()
            //如果是评论
            if (position != 0) {
                if (adapter.getData()[position].deletable == 1) {
                    dialog.deleteVisible = (true)
                } else {
                    val userId = AccountManager.getCurrentUserInfo().userId
                    if (userId == null || currentUserId != userId) {
                    } else {
                        dialog.deleteVisible = (true)
                    }
                }
            }

            //作者可以复制自己的评论
            val userId = adapter.getData()[position]?.user?.userId
            if (userId == AccountManager.getCurrentUserInfo().userId) {
                dialog.copyVisible = (true)
            } else {
                //其他人，如果不能评论则不能复制
                dialog.copyVisible = (canReply)
            }
            dialog.makeTopVisible = (false)
            dialog.makeBottomVisible = (false)
            //超级管理员可以隐藏他人内容
            var disableTopic = false
            if (AccountManager.getCurrentUserInfo().role == 2) {
                val meId = AccountManager.getCurrentUserInfo().userId
                val authorId = adapter.getData()[position].user.userId
                if (meId == null || meId != authorId) {
                    disableTopic = true
                }
            }
            dialog.disableTopicShown = (disableTopic)
            dialog.setOnDisableTopicAction {
                val bean = adapter.getData()[position]
                val commentId = bean.commentId
                // A null or 0 commentId marks the pinned post, so the whole post is disabled
                // instead of one comment.
                if (commentId == null || commentId == 0L) {
                    actionViewModel.disablePost(spaceId, postId)
                } else {
                    actionViewModel.disableComment(spaceId, postId, commentId)
                }
            }
            dialog.setOnReportAction {
                val bean = adapter.data[position]
                //帖子
                if (position == 0) {
                    // Row 0 is reported by its postId and other rows by commentId, each with its
                    // own type code.
                    Routers.toReportActivity(
                        dialog.requireContext(),
                        3,
                        bean.postId,
                        spaceId
                    )
                } else {
                    Routers.toReportActivity(
                        dialog.requireContext(),
                        4,
                        bean.commentId,
                        spaceId
                    )
                }
            }
            dialog.setOnCopyTopicAction {
                val bean = adapter.data[position]
                val userMessagePostBody =
                    SendPostMessageBody.handleContent(bean?.content)
                val str =
                    if (userMessagePostBody == null) {
                        bean?.let {
                            if (it.content == null || it.content.isEmpty()) {
                                ""
                            } else {
                                it.content
                            }
                        } ?: ""
                    } else {
                        if (userMessagePostBody.type != 0 && DimenUtil.hasFlag(
                                userMessagePostBody.type,
                                1
                            )
                        ) userMessagePostBody.text else ""
                    }
                CommonUtil.copyToClipboard(dialog.requireActivity() as BaseActivity2, str)
                dialog.showToast(R.string.has_copy_to_clipboard)
            }
            dialog.setOnDeleteTopicAction {
                // Row 0 is never deleted from here. For comments, the permission check is repeated
                // before asking, because the menu may have been built while different rules
                // applied.
                if (position == 0) {
                } else {
                    //是否可以删除评论
                    if (adapter.getData()[position].deletable != 1) {
                        if (currentUserId != AccountManager.getCurrentUserInfo().userId) {
                            return@setOnDeleteTopicAction
                        }
                    }
                    val title = dialog.getString(R.string.sure_to_delete)
                    val deleteItem = adapter.data[position]
                    deleteItem.postId = postId
                    val mConfirmDialog = ConfirmDialog()
                    mConfirmDialog.title = (title)
                    val value = getString(R.string.delete_not_restorable)
                    // The warning text is built as a span colored with red_dot_ff4b87.
                    val topicName = "".beginAppend()
                        .append(value, resources.getColor(R.color.red_dot_ff4b87))
                        .get()
                    mConfirmDialog.topicName = (topicName)
                    mConfirmDialog.onResult = { confirm ->
                        confirmDelete(adapter, confirm, position, deleteItem)
                    }
                    mConfirmDialog.showNow(childFragmentManager, "")
                }
            }
            dialog.showNow(childFragmentManager, "")
            true
        }
        return adapter
    }


    /**
     * For pages after the first, rows whose commentId is already in the list are dropped, which
     * edits originList in place through a MutableList cast, so the caller's list must be mutable.
     * Example: ids already shown [10, 11] and new [11, 12] keep only 12. Rows with replyTo > 0 get
     * type 2 and the rest type 1.
     */
    override fun handleSuccess(originList: List<CommentsBean>, isHasNext: Boolean?) {
        val oldIds = adapter.data.map { it.commentId }
        val newIds = originList.map { it.commentId }
        if (pageIndex != 1) {
            val dropList = originList.filterIndexed { index, _ ->
                newIds[index] in oldIds
            }
            (originList as MutableList<CommentsBean>).removeAll(dropList)
        }
        for (o in originList) {
            if (o.replyTo > 0) {
                o.type = 2
            } else {
                o.type = 1
            }
        }
        super.handleSuccess(originList, isHasNext)
        if (shouldHighlight != 0L) {
            // The 300 ms delay lets the list finish laying out before highlightComment scrolls to
            // the row.
            Handler(Looper.getMainLooper()).postDelayed({
                highlightComment(shouldHighlight, true)
                shouldHighlight = 0
            }, 300)
        }

    }

    override fun getLayoutId() = R.layout.dialog_topic_comment

    override fun getPageName() = "PostCommentDialog"

    override fun onDestroyView() {
        // Detaching the adapter before the base teardown drops the RecyclerView's hold on it.
        view?.findViewById<RecyclerView>(com.valtemex.melody.R.id.rv)?.adapter = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun setupViews() {
        super.setupViews()
        // The load-more footer uses the same color as the empty-state text.
        if (isFooterEnabled()) {
            val loadMoreView = DetailLoadMoreView()
            loadMoreView.setTextColor(getEmptyTextColor())
            adapter.setLoadMoreView(loadMoreView)
        }
    }

    /**
     * The order matters: the view model must exist before updateTitle's callers and initObservers
     * run. Change animations are turned off so the frequent notifyItemChanged calls for likes and
     * highlights redraw without a cross-fade.
     */
    override fun loadData() {
        viewModel =
            ViewModelProvider(this, ReflectViewModelFactory()).get(DetailViewModel::class.java)
        updateTitle()
        initObservers()
        val rv = requireView().findViewById<RecyclerView>(com.valtemex.melody.R.id.rv)
        //关闭item动画
        (rv.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        val commentPanelFrameLayout = requireView().findViewById<CommentPanelFrameLayout>(
            com.valtemex.melody.R.id.fl_slide
        )
        commentPanelFrameLayout.childRecyclerView = rv
        commentPanelFrameLayout.onCommentPanelSlideListener = (object : CommentPanelFrameLayout.OnCommentPanelSlideListener {
            override fun onSlideStart() {
            }

            override fun onSlide(direction: Int, percent: Float) {
            }

            override fun onSlideCancel() {
            }

            // The host is told first; the panel offset is reset 350 ms later, after the dismissal
            // has played.
            override fun onDismiss() {
                dismissCallback()
                Handler(Looper.getMainLooper()).postDelayed({
                    view?.findViewById<CommentPanelFrameLayout>(com.valtemex.melody.R.id.fl_slide)
                        ?.resetOffset()
                }, 300 + 50L)
            }
        })
    }

    override fun isHeaderEnabled() = false

    override fun onFontChanged(tf: Typeface) {
        super.onFontChanged(tf)
        runCatching {
            (adapter as? SzoneDetailPostCommentAdapter)?.setTypeface(tf)
        }
    }

    /**
     * Rounds only the top two corners by 20dp, because GradientDrawable reads cornerRadii as x/y
     * pairs from top-left clockwise, and colors the result from the page state.
     */
    override fun updatePageState(appointmentStatus: Int) {
        super.updatePageState(appointmentStatus)
        (adapter as SzoneDetailPostCommentAdapter).setAppointmentType(appointmentStatus)
        val cl_dialog_content = view?.findViewById<ConstraintLayout>(com.valtemex.melody.R.id.cl_dialog_content)
        if (cl_dialog_content != null) {
            val gradientDrawable = GradientDrawable()
            gradientDrawable.setColor(
                ColorStateList.valueOf(
                    BitmapUtil.genAppointmentListColor(
                        appointmentStatus
                    )
                )
            )
            val radius = DimenUtil.dpToPx(20f)
            gradientDrawable.cornerRadii =
                floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
            cl_dialog_content.background = gradientDrawable
        }
    }

    /**
     * With a root comment set, loading is anchored at it through loadCommentListWithTime;
     * otherwise the plain list request is used.
     */
    override fun refreshData() {
        super.refreshData()
        if (rootCommentId != 0L) {
            viewModel.loadCommentListWithTime(
                spaceId,
                postId,
                rootCommentId,
                sortOrder,
                pageIndex,
                listType
            )
        } else {
            viewModel.loadCommentList(spaceId, postId, sortOrder, pageIndex, listType)
        }
    }

    /**
     * Further pages always use the time-anchored request, even when rootCommentId is 0.
     */
    override fun loadMoreData() {
        super.loadMoreData()
        viewModel.loadCommentListWithTime(
            spaceId,
            postId,
            rootCommentId,
            sortOrder,
            pageIndex,
            listType
        )
    }

    /**
     * Inserts at once when the list is already at the top or a topComment is given. Otherwise it
     * scrolls smoothly to the top and inserts on the first idle scroll state, removing the
     * listener so the insert happens only once.
     */
    fun insertSentCommentWithScroll(topComment: CommentsBean?, bean: SentCommentsBean) {
        val rv = requireView().findViewById<RecyclerView>(com.valtemex.melody.R.id.rv)
        val firstVisible =
            (rv.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        if (firstVisible == 0 || topComment != null) {
            insertSentComment(topComment, bean)
            return
        }
        rv.smoothScrollToPosition(0)
        val listener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    insertSentComment(topComment, bean)
                    recyclerView.removeOnScrollListener(this)
                }
            }
        }
        rv.addOnScrollListener(listener)
    }

    /**
     * Loading waits for initWithData instead of starting automatically when the view is created.
     */
    override fun shouldAutoRefresh() = false

    override fun getEmptyTextColor() = resources.getColor(R.color.white_60alpha)

    override fun getNoDataText() = getString(R.string.no_comment)
}
