/*
 * Lists the current user's follows so one can be picked for an @-mention. loadData creates the
 * view model and observes its follows results, and refreshData and loadMoreData request the page
 * in pageIndex filtered by keyword. On the unfiltered first page, the follows are merged under
 * title rows with up to five recent mentions from the local database. Other pages are appended and
 * pageIndex advances. Tapping a user row passes its FFBean to chooseCallback.
 */
package app.ui.dialog2

import androidx.lifecycle.ViewModelProvider
import app.comment.voice.UserAtAdapter
import app.ui.base.BaseListFragment
import app.user.viewmodel.FansViewModel
import com.pelroza.space.R
import com.valtemex.melody.MainApplication
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.RequestException
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.FFBean
import com.valtemex.melody.api.restapi.model.FollowsBean
import com.valtemex.melody.api.restapi.model.MultiTypeTitleItem
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.ui.search.SearchUtil
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity
import com.valtemex.melody.weiget.adapter.loadmore.EmptyBottomLoadMoreView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UserATChooseFragment(
    private val chooseCallback: (FFBean) -> Unit = {}
) : BaseListFragment<MultiItemEntity>() {

    private var viewModel: FansViewModel? = null
    // Holds the adapter data as it was after the merged first page was shown; later pages do not
    // update it.
    private var items: List<MultiItemEntity>? = null

    private var isLoading = false
    private var cancelCallback = {}
    private val searchUtil = SearchUtil()
    private var keyword = ""

    override fun handleFail(e: RequestException?) {
        super.handleFail(e)
        // Clears the searching flag so a failed request does not leave the search marked as
        // running.
        searchUtil.setSearching(false)
    }

    override fun getPageName(): String {
        return "UserATChooseFragment"
    }

    private fun observeSearchResults() {
        viewModel?.follows?.observe(this) {
            if (it.isSuccess && it.result != null) {
                val pageIndex = this.pageIndex
                // Only the first page without a keyword gets the recent-mention section; keyword
                // searches and later pages are appended as plain pages.
                if (pageIndex == 1 && keyword.isEmpty()) {
                    insertRecentAtData(it)
                } else {
                    handleSuccessWithPage(
                        it.result!!.list.toList(),
                        it.result!!.hasNext,
                        it.result!!.pageNo ?: 0
                    )
                    // Asks next for the page after the one returned, e.g. pageNo 2 gives pageIndex
                    // 3; a missing pageNo counts as page 1 and gives 2.
                    this.pageIndex = (it.result!!.pageNo ?: 1) + 1
                }
            } else {
                handleFail()
                // Falls back to the generic network error text when the failure carries no
                // message.
                showToast(it.exception?.message ?: getString(R.string.net_error))
            }
        }
    }

    private fun insertRecentAtData(followsResult: WrapResult<FollowsBean>) {
        // These strings are resolved before the background coroutine starts, so that work does not
        // read the fragment's resources.
        val recentAtTitle = getString(R.string.recent_at)
        val allTitle = getString(R.string.all)
        val emptyText = getString(R.string.only_show_follow)
        GlobalScope.launch {
            // Up to 5 recently @-mentioned users first, then all follows
            val data = mutableListOf<MultiItemEntity>()
            // Runs off the main thread because GlobalScope.launch uses the default dispatcher
            // here.
            var dayBeans =
                MainApplication.getInstance().db2.recentAtDao().getAllQuery()
            if (dayBeans.isNotEmpty()) {
                data.add(MultiTypeTitleItem(UserAtAdapter.TYPE_TITLE, recentAtTitle))
            }
            // Keeps the first five entries in query order, e.g. eight stored entries become five.
            if (dayBeans.size > 5) {
                dayBeans = dayBeans.subList(0, 5)
            }
            // Converts each stored entry to an FFBean so the adapter and chooseCallback see recent
            // and followed users as the same type.
            data.addAll(dayBeans.map {
                FFBean().apply {
                    userId = it.userId
                    nickname = it.nickname
                    avatar = it.avatar
                    slothId = it.slothId
                }
            })
            // When the follows page is empty, the empty text is shown even if recent mentions were
            // found.
            if (followsResult.result!!.list.size > 0) {
                data.add(MultiTypeTitleItem(UserAtAdapter.TYPE_TITLE, allTitle))
                data.addAll(followsResult.result!!.list.toList())
                // The adapter and pageIndex are updated back on the main thread.
                GlobalScope.launch(Dispatchers.Main) {
                    handleSuccess(
                        data.distinct().toList(),
                        followsResult.result!!.hasNext
                    )
                    pageIndex = (followsResult.result!!.pageNo ?: 1) + 1
                    setItems(adapter.data)
                }
            } else {
                GlobalScope.launch(Dispatchers.Main) {
                    showEmpty(emptyText)
                }
            }
        }
    }

    override fun setupViews() {
        super.setupViews()
        if (isFooterEnabled()) {
            adapter.setLoadMoreView(EmptyBottomLoadMoreView())
        }
        adapter.setOnItemClickListener { _, _, position ->
            if (adapter.getItemViewType(position) == UserAtAdapter.TYPE_USER_ALT || adapter.getItemViewType(position) == UserAtAdapter.TYPE_USER) {
                chooseCallback.invoke(adapter.data[position] as FFBean)
            }
        }
    }

    fun getChooseCallback(): (FFBean) -> Unit {
        return chooseCallback
    }

    fun getCancelCallback(): () -> Unit {
        return cancelCallback
    }

    fun setCancelCallback(t: () -> Unit) {
        cancelCallback = t
    }

    fun getItems(): List<MultiItemEntity>? {
        return items
    }

    fun setItems(items: List<MultiItemEntity>?) {
        this.items = items
    }

    override fun loadData() {
        // Until this runs, the safe calls in refreshData and loadMoreData do nothing.
        viewModel = ViewModelProvider(this).get(FansViewModel::class.java)
        observeSearchResults()
    }

    override fun refreshData() {
        super.refreshData()
        // The result arrives through the observer registered in loadData, not as a return value.
        viewModel?.requestFollows(AccountManager.currentUserInfo.userId, pageIndex, keyword)
    }

    override fun createAdapter(): BaseQuickAdapter<MultiItemEntity, BaseQuickViewHolder> =
        UserAtAdapter(context = requireContext())

    override fun loadMoreData() {
        super.loadMoreData()
        // Sends the same request as refreshData; the previous result has already advanced
        // pageIndex.
        viewModel?.requestFollows(AccountManager.currentUserInfo.userId, pageIndex, keyword)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
