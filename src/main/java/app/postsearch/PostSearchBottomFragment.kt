/*
 * Shows one space's post search results as a paged list and sends taps on a post to the DorsaRen
 * page for that post. A search(keyword, callback) call stores the keyword and callback, resets
 * paging and calls refreshData, which asks SilentZoneViewModel.searchPosts from cursor 0.
 * loadMoreData asks again from the last post id seen. Replies arrive through the postList observer
 * registered in loadData, which records the cursor, hands the posts to handleSuccess or shows an
 * error toast, and then runs the stored callback. onViewReady reads the space id and the adapter's
 * background and like style from the fragment arguments.
 */
package app.postsearch

import android.os.Bundle
import android.util.Log
import androidx.lifecycle.ViewModelProvider
import app.dorsaren.silentzone.requests.SilentZoneViewModel
import app.search.fragment.SearchCallback
import app.ui.base.BaseActivity2
import app.ui.base.BaseListFragment
import app.ui.dialog2.UserProfileDialog
import com.pelroza.space.R
import com.valtemex.melody.account.UserInfo
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.PostListBean
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import com.valtemex.melody.ui.dorsaren.DorsaRenActivity
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.manager.ActivityStackManager
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.utils.tracking.TrackingSource
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

class PostSearchBottomFragment : BaseListFragment<PostListBean.PostsBean>(), SearchCallback
{
    // Read from the "space_id" argument and 0 when it is absent; it is both the search scope and
    // the page routed to.
    private var spaceId: Long = 0L
    // Paging cursor: refreshData resets it to 0, each reply overwrites it, and loadMoreData sends
    // it as the starting point.
    private var lastPostId: Long = 0L
    override fun setupViews() {
        super.setupViews()
    }


    // Builds a UserInfo holding only the poster's id and shows the profile dialog; it returns
    // without showing anything when the post or its user id is null.
    private fun showUserDialog(postBean: PostListBean.PostsBean?) {
        if (postBean == null) {
            return
        }

        val userId = postBean.user?.userId ?: return

        val userInfo = UserInfo()
        userInfo.userId = userId
        val userProfileDialog = UserProfileDialog(userInfo, null, 0)
        userProfileDialog.showNow(childFragmentManager, "")
    }

    // Opens the space page at the tapped post with no comment target, then finishes the host
    // activity so the search screen leaves the stack.
    private fun openDorsaRen(postBean: PostListBean.PostsBean?) {
        if (postBean == null) return
        // Any DorsaRenActivity already showing this same space is finished before routing, so
        // the stack never holds two pages for one space.
        val elementList = ActivityStackManager.activityStack
        elementList?.forEach {
            if (it is DorsaRenActivity) {
                val zoneId = it.zoneId
                if (zoneId == spaceId) {
                    it.finish()
                }
            }
        }

        Routers.toDorsaRenPage(
            requireContext() as BaseActivity2,
            spaceId,
            0,
            postBean.postId.toLong(),
            0L,
            0,
            null,
            false,
            false,
            false,
            null,
            TrackingSource.FROM_TAG_TOPIC
        )
        finishHostActivity()
    }

    // Works like openDorsaRen but also passes the first comment's id, so the post must have at
    // least one comment or comments[0] throws; the host activity stays open.
    private fun openDorsaRenWithComment(postBean: PostListBean.PostsBean?) {
        if (postBean == null) return

        Routers.toDorsaRenPage(
            requireContext() as BaseActivity2,
            spaceId,
            0,
            postBean.postId.toLong(),
            postBean.comments[0].commentId.toLong(),
            0,
            null,
            false,
            false,
            false,
            null,
            TrackingSource.FROM_TAG_TOPIC
        )
    }


    override fun loadData() {
        // The view model is created only here, so refreshData and loadMoreData do nothing through
        // the safe calls until loadData has run.
        searchViewModel = ViewModelProvider(this).get(SilentZoneViewModel::class.java)
        searchViewModel?.postList?.observe(this, androidx.lifecycle.Observer {
            val result = it as WrapResult<PostListBean>
            if (result.isSuccess && result.result != null) {
                val postList = result.result ?: return@Observer
                // The cursor is stored before handleSuccess, so the next loadMoreData continues
                // after this page.
                lastPostId = postList.lastPostId
                handleSuccess(postList.posts, postList.hasNext)
            } else {
                showErrorToast(result.exception)
            }
            // Runs after both success and error, which lets the caller clear its searching flag
            // and send any queued text; without it no later search is sent.
            callback()
        })
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        spaceId = arguments?.getLong("space_id", 0) ?: 0


        val detailSetting =
            arguments?.getParcelable<SzoneDetailBean.SpaceSettingBean>("key_detail_setting")

        val backgroundPicUrl = detailSetting?.textFrameUrl

        // A like style object sent in the arguments takes precedence over the bare jalmeRio id.
        var jalmeRioSetting = detailSetting?.jalmeRioSetting

        // When no like style object is supplied, one is built from the bare jalmeRio id,
        // defaulting to 0.
        if (jalmeRioSetting == null) {
            jalmeRioSetting = SzoneDetailBean.JalmeRioSettingBean()
            jalmeRioSetting.id = detailSetting?.jalmeRio?.toLong() ?: 0L
        }
        // The adapter casts below depend on createAdapter returning a SzonePostAdapter.
        super.onViewReady(savedInstanceState)
        Log.e("keke", "onInit: 处理对应的spaceId=${spaceId}")
        (adapter as SzonePostAdapter).setBackgroundPath(backgroundPicUrl)
        (adapter as SzonePostAdapter).setJalmeRio(jalmeRioSetting)
    }

    // The list stays empty until a search is issued rather than loading on open.
    override fun shouldAutoRefresh() = false

    // Starts again from the first page with the current keyword, for example after search sets a
    // new one.
    override fun refreshData() {
        super.refreshData()
        lastPostId = 0
        searchViewModel?.searchPosts(spaceId, 0, keyword)
    }

    // Empties the list and hides the empty view, so a cleared search shows neither results nor the
    // no-result text.
    override fun clear() {
        adapter.setNewData(arrayListOf())
        hideEmptyView()
    }

    override fun createAdapter(): BaseQuickAdapter<PostListBean.PostsBean, BaseQuickViewHolder> {
        val myAdapter = SzonePostAdapter(requireContext())
        // runCatching swallows any failure while opening a post, such as a position outside data.
        myAdapter.setOnItemClickListener { baseQuickAdapter, view, position ->
            kotlin.runCatching {
            openDorsaRen((baseQuickAdapter as SzonePostAdapter).data[position])

        }
        }
        // Child clicks on the root, the more-content area and the avatar all open the space page
        // at that post; other view ids do nothing.
        myAdapter.setOnItemChildClickListener { baseQuickAdapter, view, position ->
            kotlin.runCatching {
            when (view.id) {
                R.id.cl_root -> {
                    Log.e("keke", "createAdapter: 处理这个里112121")
                    openDorsaRen((baseQuickAdapter as SzonePostAdapter).data[position])

                }
                R.id.fl_more_content -> {
                    openDorsaRen((baseQuickAdapter as SzonePostAdapter).data[position])

                }
                R.id.iv_user_avatar -> {
                    openDorsaRen((baseQuickAdapter as SzonePostAdapter).data[position])

                }
            }
        }
        }
        return myAdapter
    }

    // Does nothing until search replaces it with the caller's completion callback.
    private var callback: () -> Unit = {}
    private var keyword: String = ""
    override fun search(keyword: String, callback: () -> Unit) {
        this.callback = callback
        // Paging restarts at 1 so the new keyword's results replace the old ones instead of being
        // appended.
        pageIndex = 1
        this.keyword = keyword
        refreshData()
    }

    private var searchViewModel: SilentZoneViewModel? = null

    override fun loadMoreData() {
        super.loadMoreData()
        searchViewModel?.searchPosts(spaceId, lastPostId, keyword)
    }

    override fun isHeaderEnabled(): Boolean {
        return false
    }

    override fun getNoDataText(): CharSequence {
        return StringManifest.toXmlString(com.pelroza.space.R.string.sorry_for_no_result)
    }


    override fun getPageName() = "PostSearchBottomFragment"

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
