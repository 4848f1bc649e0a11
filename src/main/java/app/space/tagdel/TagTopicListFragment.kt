/*
 * Shows a paged list of posts from one space, filtered by tag, and lets the user like, open or
 * inspect each post. onViewReady reads the tag, the space id, whether likes are shown and a
 * display setting from the arguments, then passes them to the DetailSzonePostAdapter. loadData
 * creates the view models and observes the paged result. refreshData and loadMoreData ask
 * SilentZoneViewModel for the first or next page, and the observer hands each page to the base
 * list and then schedules font loading. Like taps change the post in place, send the matching
 * request through DetailViewModel and broadcast change events; row taps fetch the space detail
 * before routing to the post page.
 */
package app.space.tagdel

import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import app.api.IntentKeys
import app.detail.net.DetailViewModel
import app.dorsaren.silentzone.requests.SilentZoneViewModel
import app.ui.base.BaseActivity2
import app.ui.base.BaseListFragment
import app.ui.dialog2.UserProfileDialog
import com.pelroza.space.R
import com.valtemex.melody.account.UserInfo
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.model.PostListBean
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import com.valtemex.melody.ui.dorsaren.DetailSzonePostAdapter
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.utils.tracking.TrackingSource
import com.valtemex.melody.utils.ui.detail.FontDownloadManager
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TagTopicListFragment : BaseListFragment<PostListBean.PostsBean>() {

    private var viewModel: SilentZoneViewModel? = null
    private var detailViewModel: DetailViewModel? = null

    private var spaceId: Long = 0L
    private var currentTag: String? = null
    private var showLikeArea: Boolean = true

    /**
     * Default like-style setting with id 0, kept until onViewReady replaces it from the arguments.
     */
    private var jalmeRio: SzoneDetailBean.JalmeRioSettingBean = SzoneDetailBean.JalmeRioSettingBean().apply { this.id = 0 }

    /**
     * Starts as an empty string, but onViewReady overwrites it and can set it to null, in which
     * case FontLoader does nothing.
     */
    private var fontUrl: String? = ""
    private var textFrameUrl: String? = null

    override fun setupViews() {
        super.setupViews()
        (adapter2 as DetailSzonePostAdapter).setLikeClickListener { position, postsBean, style, currentLikeNum ->
            postsBean?.let {
                // Unlike path, taken only when the post is already liked and style is -1, for
                // example liked 1 and likeNum 5 becomes liked 0 and likeNum 4, followed by a
                // cancel request.
                if (postsBean.liked == 1 && style == -1) {
                    postsBean.likeNum -= 1
                    postsBean.liked = 0
                    detailViewModel?.loadLikeCancelTopic(spaceId, postsBean.postId)
                } else {
                    // Style -1 on a post that is not liked sends operation 0 and clears the stored
                    // style to 0.
                    if (style == -1) {
                        detailViewModel?.loadTopicOperation(spaceId, postsBean.postId, 0)
                        postsBean.jalmeRio = 0
                    } else {
                        detailViewModel?.loadTopicOperation(spaceId, postsBean.postId, style)
                        // The per-style count rises only when the post was not already liked with
                        // this same style: liked with style 2 and tapped style 2 keeps
                        // currentLikeNum 7, while tapping style 3 gives 8.
                        val likeNumByStyle = if (postsBean.jalmeRio == style && postsBean.liked == 1) {
                            currentLikeNum
                        } else {
                            currentLikeNum + 1
                        }
                        postsBean.likeNumByStyle = likeNumByStyle
                        postsBean.jalmeRio = style
                    }
                    // The total grows once per post, so switching style on a post that is already
                    // liked leaves likeNum unchanged.
                    if (postsBean.liked == 0) {
                        postsBean.likeNum += 1
                    }
                    postsBean.liked = 1
                }
                // The row is redrawn and "post_or_comment_like" is sent at once, while
                // "KEY_ON_LIKE_CHANGED" follows 500 ms later on the main thread.
                adapter2.notifyItemChanged(position)
                LiveEventBus.get().with("post_or_comment_like").post()
                Handler(Looper.getMainLooper()).postDelayed({
                    LiveEventBus.get().with("KEY_ON_LIKE_CHANGED").post()
                }, 500)
            }
        }


        // Any exception from the position lookup or from navigation is dropped by runCatching.
        adapter2.setOnItemClickListener { adapter, view, position ->
            runCatching {
                (adapter as DetailSzonePostAdapter).data[position].let {
                    onCommentClick(it)
                }
            }
            return@setOnItemClickListener
        }

        (adapter2 as DetailSzonePostAdapter).setOnItemChildClickListener { adapter, view, position ->
            runCatching {
                // Dispatches on the id of the tapped child view; a title tap behaves like a
                // whole-row tap, while the more-content area also targets the first comment.
                when (view.id) {
                    R.id.fl_more_content -> {
                        (adapter as DetailSzonePostAdapter).data[position].let {
                            onTopicCommentClick(it)
                        }
                    }
                    R.id.tv_title -> {
                        (adapter as DetailSzonePostAdapter).data[position].let {
                            onCommentClick(it)
                        }
                    }
                    R.id.iv_user_avatar -> {
                        showUserInfoDialog((adapter as DetailSzonePostAdapter).data[position])
                    }
                    R.id.web_card -> {
                        // Opens the link of the rich-content card outside the app.
                        CommonUtil.openOuterUrl(context, (adapter as DetailSzonePostAdapter).data[position].richContentBody.link.url, "")
                    }
                }
            }
        }
    }

    /**
     * Builds a UserInfo that carries only the user id; nothing is shown when the post, its user or
     * the id is null.
     */
    private fun showUserInfoDialog(bean: PostListBean.PostsBean?) {
        bean?.user?.userId?.let {
            val user = UserInfo().apply {
                userId = it
            }
            val shareDialog = UserProfileDialog(user, null, 0L)
            shareDialog.showNow(childFragmentManager, "")
        }
    }

    private fun onCommentClick(d: PostListBean.PostsBean?) {
        d ?: return

        // Fetches the detail of the post's space and routes only when the response succeeded, has
        // a result and the fragment is still attached; a thrown error is dropped by runCatching.
        CoroutineScope(Dispatchers.Main).launch {
            runCatching {
                RequestManager.getInstance().apiService.getSzoneDetail(d.space.id).dataConvert()
            }.onSuccess {
                if (it.isSuccess && it.result != null && isAdded) {
                    val activity = requireContext() as BaseActivity2
                    Routers.toDorsaRenPage(
                            activity, d.space.id, postId = d.postId,
                            detailZoneBean = it.result, from = TrackingSource.FROM_TAG_TOPIC)
                }
            }
        }
    }

    /**
     * Same flow as onCommentClick, but it also passes the id of the post's first comment.
     */
    private fun onTopicCommentClick(d: PostListBean.PostsBean?) {
        d ?: return

        CoroutineScope(Dispatchers.Main).launch {
            runCatching {
                RequestManager.getInstance().apiService.getSzoneDetail(d.space.id).dataConvert()
            }.onSuccess {
                if (it.isSuccess && it.result != null && isAdded) {
                    val activity = requireContext() as BaseActivity2
                    Routers.toDorsaRenPage(
                        activity, d.space.id, postId = d.postId, commentId = d.comments[0].commentId,
                        detailZoneBean = it.result, from = TrackingSource.FROM_TAG_TOPIC)
                }
            }
        }
    }

    override fun loadData() {
        // Both view models are scoped to this fragment; they must exist before observePosts, which
        // does nothing while viewModel is null.
        viewModel = ViewModelProvider(this).get(SilentZoneViewModel::class.java)
        detailViewModel = ViewModelProvider(this).get(DetailViewModel::class.java)

        observePosts()
    }

    override fun onViewReady(bundle: Bundle?) {
        // Missing arguments fall back to an empty tag, space id 0 and a visible like area.
        currentTag = arguments?.getString("key_current_tag", "") ?: ""
        spaceId = arguments?.getLong("key_space_id", 0L) ?: 0L
        showLikeArea = arguments?.getBoolean(IntentKeys.canLike, true) ?: true
        val detailSetting : SzoneDetailBean.SpaceSettingBean? = arguments?.getParcelable("key_detail_setting")
        textFrameUrl = detailSetting?.textFrameUrl
        // A full like-style setting wins. Otherwise one is built from the bare jalmeRio id, or id
        // 0 without any setting.
        jalmeRio = detailSetting?.jalmeRioSetting ?: SzoneDetailBean.JalmeRioSettingBean().also {
            it.id = detailSetting?.jalmeRio?.toLong() ?: 0L
        }

        // The adapter casts below rely on createAdapter returning a DetailSzonePostAdapter.
        super.onViewReady(bundle)

        (adapter2 as DetailSzonePostAdapter).setShowLikeArea(showLikeArea)
        (adapter2 as DetailSzonePostAdapter).setBackgroundImagePath(textFrameUrl)
        (adapter2 as DetailSzonePostAdapter).setJalmeRio(jalmeRio)

        // Stored here and read only later, by FontLoader, after a page arrives.
        fontUrl = detailSetting?.fontUrl
    }

    override fun onFontChanged(tf: Typeface) {
        super.onFontChanged(tf)
    }

    override fun shouldAutoRefresh(): Boolean {
        return true
    }

    private fun observePosts() {
        // Observed with the fragment as lifecycle owner.
        viewModel?.pagedPostList?.observe(this) {
            if (it.isSuccess) {
                val size = it.result?.posts?.size ?: 0
                if (it.result != null && size >= 0) {
                    // When the target was deleted, a toast is shown but the returned posts are
                    // still handed to the list.
                    if (it.result!!.targetDeleted) {
                        showToast(R.string.query_topic_err)
                    }
                    handleSuccess(it.result!!.posts, it.result!!.hasNext)

                    // The font is applied 300 ms after each successful page.
                    Handler(Looper.getMainLooper()).postDelayed(
                            FontLoader(this),
                            300
                    )
                } else {
                    // A successful response without a result counts as a failure only on the first
                    // page; on later pages it is ignored.
                    if (pageIndex == 1) {
                        handleFail(it.exception)
                    }
                }
            } else {
                handleFail(it.exception)
            }
        }
    }

    // Hands the local path of the downloaded font file to the list.
    class FontLoader(private val fragment: TagTopicListFragment) : Runnable {
        /**
         * Resolves the local file for fontUrl through FontDownloadManager and passes its absolute
         * path to initFont.
         */
        override fun run() {
            fragment.apply {
                val url = fontUrl ?: return
                initFont(FontDownloadManager.getDownloadedFile(url).absolutePath)
            }
        }
    }

    override fun createAdapter(): BaseQuickAdapter<PostListBean.PostsBean, BaseQuickViewHolder> {
        val adapter = DetailSzonePostAdapter(
                requireContext(), 0L
        ).apply {
            // The view is looked up in the parent fragment's view, so it is null when there is no
            // parent fragment or no such view.
            bindFakeLikeView(parentFragment?.view?.findViewById<View>(com.valtemex.melody.R.id.fake_like_anim_view) as ImageView?)
        }
        return adapter
    }

    override fun refreshData() {
        super.refreshData()
        // Without a tag no request is made; the last argument is true for a refresh and false for
        // load-more.
        viewModel?.requestPostListByTag(spaceId, currentTag ?: return, true)
    }

    override fun loadMoreData() {
        super.loadMoreData()
        viewModel?.requestPostListByTag(spaceId, currentTag ?: return, false)
    }

    override fun getEmptyTextColor(): Int {
        return resources.getColor(R.color.white_60alpha)
    }

    override fun getPageName(): String {
        // Fixed name that identifies this page.
        return "TagTopicListFragment"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun isFooterEnabled(): Boolean {
        return true
    }

    override fun isHeaderEnabled(): Boolean {
        return true
    }
}
