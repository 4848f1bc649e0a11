/*
 * Shows recommended users, columns and szones under a search box, and keeps those rows in step
 * with follow, unfollow, subscribe and post events sent on LiveEventBus. loadData creates three
 * view models and registers the event observers. The list fills only when refreshData asks
 * SearchViewModel to load, and its LiveData then passes the result to handleSuccess. Auto refresh
 * is off, so setPageVisible starts the first load when the page is shown with an empty list.
 * Adapter callbacks send follow and subscribe requests through the view models, while the matching
 * bus events change the bound beans in place and redraw their rows.
 */
package app.discovery

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider

import com.pelroza.space.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.model.ColumnDetailBean
import com.valtemex.melody.api.restapi.model.RecommendColumnListBean
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import com.valtemex.melody.api.restapi.model.UserSearchBean
import com.valtemex.melody.utils.StatusBarCompat
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.utils.tracking.TrackingSource
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity

import app.ui.base.BaseListFragment
import app.ui.usersearch.SocialListAdapter
import app.comment.input.SzonePostEvent
import app.profile.viewmodel.UserProfileViewModel
import app.viewmodel.column.ColumnViewModel
import app.search.viewmodel.SearchViewModel
import com.valtemex.melody.utils.DimenUtil

import kotlinx.android.synthetic.main.fragment_recommend_search.*

/**
 * 搜索页推荐页面
 */
class SearchRecommendFragment : BaseListFragment<MultiItemEntity>(),
    PageVisibleAware {

    override fun getPageName(): String = "SearchRecommendFragment"

    // These three stay null until loadData assigns them, and every use goes through ?., so a call
    // made before loadData does nothing.
    private var recommendViewModel: SearchViewModel? = null

    private var followViewModel: UserProfileViewModel? = null

    private var subscribeViewModel: ColumnViewModel? = null

    override fun isFooterEnabled(): Boolean = false

    // With auto refresh off, data arrives only through refreshData, which setPageVisible calls
    // when the list is empty.
    override fun shouldAutoRefresh(): Boolean = false

    override fun getLayoutId(): Int = R.layout.fragment_recommend_search

    override fun loadData() {
        recommendViewModel = ViewModelProvider(this)[SearchViewModel::class.java]
        followViewModel = ViewModelProvider(this)[UserProfileViewModel::class.java]
        subscribeViewModel = ViewModelProvider(this)[ColumnViewModel::class.java]

        // The top margin is the status bar height plus 20dp. For example, a 72px status bar with
        // 20dp at density 3 (60px) gives 132px.
        val statusBarHeight = StatusBarCompat.getStatusBarHeight(requireContext())
        val lp = ll_search_content.layoutParams as? ViewGroup.MarginLayoutParams
        lp?.topMargin = statusBarHeight + DimenUtil.dpToPx(20)

        ll_search_content.setOnSingleClickListener {
            Routers.toSearchActivity(requireContext())
        }

        // Each "hide_search_ANIM" event makes the cancel button visible and then animates it away.
        LiveEventBus.get().with("hide_search_ANIM").observe(this) {
            showCancelButton()
        }

        // Every list emitted by SearchViewModel goes to handleSuccess, so each load from
        // refreshData replaces what the base list shows.
        recommendViewModel?.getRecommendItems()?.observe(this) { data ->
            onRecommendListChanged(data)
        }

        LiveEventBus.get().with("follow_user").observe(this) {
            onFollowUser(it)
        }

        LiveEventBus.get().with("unfollow_user").observe(this) {
            onUnfollowUser(it)
        }

        LiveEventBus.get().with("szone_send_post").observe(this) {
            onSzonePostSent(it)
        }

        LiveEventBus.get().with("subscribe_column").observe(this) {
            onColumnSubscribeChanged(it)
        }
    }

    // The base refresh runs first, then the load is requested; the result comes back through the
    // observer registered in loadData.
    override fun refreshData() {
        super.refreshData()
        recommendViewModel?.loadRecommendAll()
    }

    private fun showCancelButton() {
        tv_cancel?.visibility = View.VISIBLE
        // post defers the collapse until the view's queued work has run, so the width read in
        // collapseCancelButton comes after the button was made visible.
        tv_cancel?.post {
            collapseCancelButton()
        }
    }

    // Shrinks the search box's right margin from the cancel button's width to the edge padding, then hides the button
    private fun collapseCancelButton() {
        // The start value is the cancel button's width and the end value is the edge padding
        // dimension, with 0 when either is unavailable. For example, a 180px button and 42px
        // padding move the right margin from 180 down to 42 over 300 ms.
        val animator = ValueAnimator.ofFloat(
            tv_cancel?.width?.toFloat() ?: 0f,
            context?.resources?.getDimension(R.dimen.home_padding_edge_28) ?: 0f
        )
        animator.duration = 300
        animator.start()
        animator.addUpdateListener {
            updateSearchMargin(it)
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            // The button is hidden only once the margin has reached its end value.
            override fun onAnimationEnd(animation: Animator) {
                tv_cancel?.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }

        })
    }

    // Each frame truncates the animated float to whole pixels, so 97.8 becomes 97, and
    // requestLayout makes the new right margin take effect.
    private fun updateSearchMargin(it: ValueAnimator) {
        val marginRight = it.animatedValue as Float
        val lp = ll_search_content?.layoutParams as? ViewGroup.MarginLayoutParams
        lp?.rightMargin = marginRight.toInt()
        ll_search_content?.requestLayout()
    }

    override fun createAdapter(): BaseQuickAdapter<MultiItemEntity, BaseQuickViewHolder> {
        return SocialListAdapter(requireContext()).apply {
            // Only the request is sent here; the row's subscribed state and count change when the
            // "subscribe_column" event reaches onColumnSubscribeChanged.
            subscribeAction = { isSubscribed, columnId, position ->
                if (isSubscribed) {
                    subscribeViewModel?.subscribeColumn(columnId)
                } else {
                    subscribeViewModel?.cancelSubscribe(columnId)
                }
            }
            // The row is redrawn right after the request is sent, while relationType itself is set
            // later by the follow_user or unfollow_user event handlers.
            followAction = { isFollowed, userId, position ->
                if (isFollowed) {
                    followViewModel?.requestFollow(userId)
                    notifyItemChanged(position)
                } else {
                    followViewModel?.requestUnfollow(userId)
                    notifyItemChanged(position)
                }
            }
            setOnItemClickListener { adapter, view, position ->
                onItemClick(adapter, view, position)
            }
        }
    }

    private fun onItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // The view type decides which bean the row holds: 1 opens a user page and 2 opens a szone
        // page. Any other type ignores the click.
        val data = adapter.getItemViewType(position)
        when (data) {
            1 -> {
                val data = adapter.data[position] as UserSearchBean
                Routers.toUserActivity(requireActivity(), data.userId)
            }

            2 -> {
                val szone = adapter.data[position] as SzoneDetailBean
                    szone.apply {
                        // A viewer who is not the owner gets pv raised locally, so the row shows
                        // one more view without a reload; the owner's own visits leave it
                        // unchanged.
                        if (this.owner?.userId != AccountManager.getCurrentUserInfo().userId) {
                            ++this.pv
                            adapter.notifyItemChanged(position)
                        }
                        Routers.toDorsaRenPage(
                            requireActivity(),
                            id,
                            mainColor = mainColor,
                            detailZoneBean = szone,
                            from = TrackingSource.FROM_HOME
                        )
                    }
            }
        }
    }

    // The event payload is cast straight to Long. Every user row with that id gets relationType 2,
    // including duplicates.
    private fun onFollowUser(it: Any?) {
        val userId = it as Long
        adapter.data.forEachIndexed { index, multiItemEntity ->
            if (multiItemEntity is UserSearchBean) {
                if (multiItemEntity.userId == userId) {
                    multiItemEntity.relationType = 2
                    adapter.notifyItemChanged(index)
                }
            }
        }
    }

    // The same matching as onFollowUser, but it sets relationType back to 1.
    private fun onUnfollowUser(it: Any?) {
        val userId = it as Long
        adapter.data.forEachIndexed { index, multiItemEntity ->
            if (multiItemEntity is UserSearchBean) {
                if (multiItemEntity.userId == userId) {
                    multiItemEntity.relationType = 1
                    adapter.notifyItemChanged(index)
                }
            }
        }
    }

    // The new post goes to the front of hotPosts only for the szone whose id matches, yet every
    // szone row is redrawn, whether it matched or not.
    private fun onSzonePostSent(it: Any?) {
        if (it is SzonePostEvent) {
            adapter.data.forEachIndexed { index, multiItemEntity ->
                if (multiItemEntity is SzoneDetailBean) {
                    val szone = multiItemEntity
                    if (it.szoneId == szone.id) {
                        szone.hotPosts.add(
                            0,
                            it.post.toSzoneHotPostBean()
                        )
                    }
                    adapter.notifyItemChanged(index)
                }
            }
        }
    }

    private fun onColumnSubscribeChanged(it: Any?) {
        // A payload that is not a ColumnDetailBean becomes null, and then no column row is
        // touched.
        val subscribeChangeBean = it as? ColumnDetailBean
        adapter.data.forEachIndexed { index, multiItemEntity ->
            if (multiItemEntity is RecommendColumnListBean.ColumnsBean) {
                if (subscribeChangeBean?.column != null &&
                    subscribeChangeBean.column.id != null
                ) {
                    if (multiItemEntity.id == subscribeChangeBean.column.id) {
                        // Only the subscriber count and the subscribed flag are copied from the
                        // event onto the matching row.
                        multiItemEntity.apply {
                            subscriberNum = subscribeChangeBean.column.subscriberNum
                            subscribed = subscribeChangeBean.column.subscribed
                            adapter.notifyItemChanged(index)
                        }
                    }
                }
            }
        }
    }

    private fun onRecommendListChanged(data: ArrayList<MultiItemEntity>) {
        handleSuccess(data)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Loads only when the page becomes visible with no rows; a revisit with 12 rows already shown
    // does nothing. Any exception from reading the adapter or refreshing is dropped by
    // runCatching.
    override fun setPageVisible(visible: Boolean) {
        runCatching {
            if (visible) {
                if (adapter.data.size == 0) {
                    refreshData()
                }
            }
        }
    }
}
