/*
 * Shows paged user search results and lets each row follow or unfollow that user. search stores
 * the keyword and completion callback, resets to page 1 and calls refreshData, which asks
 * SearchViewModel for that page; loadMoreData asks for later pages the same way. The observer set
 * up in loadData passes each result to handleSuccess or handleFail, then runs the stored callback.
 * Both view models stay null until loadData runs, and requests made before that are skipped.
 */
package app.search.fragment

import android.util.Log
import androidx.lifecycle.ViewModelProvider
import app.profile.viewmodel.UserProfileViewModel
import app.search.viewmodel.SearchViewModel
import app.ui.usersearch.UserSearchAdapter
import com.valtemex.melody.api.restapi.model.UserSearchBean
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

class UserSearchFragment : BaseSearchFragment<UserSearchBean>(), SearchCallback {

    private var viewModel: SearchViewModel? = null
    private var followViewModel: UserProfileViewModel? = null

    /**
     * Starts as a no-op so the observer can call it before any search. Each search call replaces
     * it, so only the latest caller is notified.
     */
    private var doneCallback: () -> Unit = {}

    override fun loadData() {
        followViewModel = ViewModelProvider(this).get(UserProfileViewModel::class.java)
        viewModel = ViewModelProvider(this).get(SearchViewModel::class.java)
        viewModel?.getSearchResult()?.observe(this) { result ->
            if (result.isSuccess && result.result != null) {
                // Only the users list is passed on, copied into a mutable list. The base
                // handleSuccess still drops it if the input was cleared.
                result.result?.let { handleSuccess(it.users.toMutableList()) }
            } else handleFail(result.exception)
            doneCallback()
        }
    }

    private var keyword = ""
    override fun refreshData() {
        super.refreshData()
        viewModel?.searchUsers(keyword, pageIndex)
    }

    override fun clear() {
        adapter2.setNewData(mutableListOf())
        hideEmptyView()
    }

    override fun createAdapter(): BaseQuickAdapter<UserSearchBean, BaseQuickViewHolder> {
        return UserSearchAdapter(requireContext()).apply {
            // When followType is true the row is set to relationType 2, otherwise to 1. The row
            // redraws at once without waiting for the request. runCatching absorbs a position
            // outside data.
            callback = { followType, position ->
                runCatching {
                    if (followType) {
                        followViewModel?.requestFollow(data[position].userId)
                        data[position].relationType = 2
                        notifyItemChanged(position)
                    } else {
                        followViewModel?.requestUnfollow(data[position].userId)
                        data[position].relationType = 1
                        notifyItemChanged(position)
                    }
                }
            }

            setOnItemClickListener { adapter, view, position ->
                this@UserSearchFragment.context?.let {
                    Routers.toUserActivity(
                        it,
                        this@apply.data[position].userId
                    )
                }
            }
        }
    }

    override fun search(keyword: String, callback: () -> Unit) {
        this.doneCallback = callback
        pageIndex = 1
        this.keyword = keyword
        refreshData()
        Log.i("TAG", "search:$keyword")
    }

    override fun loadMoreData() {
        super.loadMoreData()
        viewModel?.searchUsers(keyword, pageIndex)
    }

    override fun getNoDataText(): CharSequence {
        return getString(com.pelroza.space.R.string.no_search_result)
    }

    override fun getPageName(): String = "UserSearchFragment"

    override fun shouldAutoRefresh(): Boolean = false
    override fun isHeaderEnabled(): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
