/*
 * Shows a paged list of columns, using the base list fragment for refresh and load-more and
 * ColumnListAdapter for rows. loadData creates the view model and observes its columnList, and
 * replies come back through that observer to handleSuccess or handleFail. refreshData and
 * loadMoreData both request data through fetchColumns. userId, read from the arguments in
 * setupViews, picks whose columns are requested and which tracking event a row tap sends, and
 * subclasses override fetchColumns and trackClick.
 */
package column.list.ui

import androidx.lifecycle.ViewModelProvider
import app.api.IntentKeys
import app.api.IntentKeys.PageSource
import app.ui.base.BaseListFragment
import app.user.viewmodel.ColumnListViewModel
import com.pelroza.space.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.model.ColumnListBean
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.tracking.TrackingEvent
import com.valtemex.melody.utils.tracking.TrackingHelper
import com.valtemex.melody.utils.tracking.TrackingKey
import com.valtemex.melody.utils.tracking.TrackingType
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.weiget.adapter.loadmore.ColumnNoMoreLoadMoreView

open class ColumnListFragment : BaseListFragment<ColumnListBean.ColumnBean>() {
    /**
     * Assigned only in loadData, so fetchColumns must not run before it or the lateinit access
     * throws.
     */
    lateinit var columnListViewModel: ColumnListViewModel
    /**
     * Zero means no user id was passed in the arguments.
     */
    open var userId = 0L
    override fun isHeaderEnabled(): Boolean {
        return false
    }

    override fun isFooterEnabled(): Boolean {
        return true
    }

    override fun handleSuccess(originList: List<ColumnListBean.ColumnBean>, isReplace: Boolean?) {
        // The base class gets its own copy of the list
        super.handleSuccess(ArrayList(originList), isReplace)
    }

    override fun createAdapter(): BaseQuickAdapter<ColumnListBean.ColumnBean, BaseQuickViewHolder> {
        return ColumnListAdapter(requireContext())
    }

    override fun getNoDataText(): String {
        return getString(R.string.no_subscribe)
    }

    override fun loadData() {
        columnListViewModel = ViewModelProvider(this)[ColumnListViewModel::class.java]
        columnListViewModel.columnList.observe(this) {
            // Only a success flag with a non-null result reaches handleSuccess. Anything else ends
            // the load as failed and toasts the exception message, or net_error when there is
            // none.
            if (it.isSuccess && it.result != null) {
                handleSuccess(it.result!!.columns)
            } else {
                handleFail()
                showToast(it.exception?.message ?: getString(R.string.net_error))
            }
        }
    }

    /**
     * Picks the event from userId: zero or the signed-in user's own id sends CLICK_BTN_TAB, and
     * any other id sends CLICK_BTN_TAB_OTHER. For example, userId 42 with signed-in user 42 gives
     * CLICK_BTN_TAB, and with signed-in user 7 it gives CLICK_BTN_TAB_OTHER. runCatching keeps an
     * error from tracking out of the click handler.
     */
    open fun trackClick(topic: String, clickType: String) {
        runCatching {
            if (userId != 0L) {
                if (AccountManager.currentUserInfo.userId == userId) {
                    TrackingHelper
                        .event(TrackingEvent.CLICK_BTN_TAB)
                        .with(TrackingType.UM)
                        .addParams(TrackingKey.POSITION, PageSource.column)
                        .addParams(TrackingKey.TOPIC, topic)
                        .addParams(TrackingKey.CLICK_TYPE, clickType)
                        .track()
                } else {
                    TrackingHelper
                        .event(TrackingEvent.CLICK_BTN_TAB_OTHER)
                        .with(TrackingType.UM)
                        .addParams(TrackingKey.POSITION, PageSource.column)
                        .addParams(TrackingKey.TOPIC, topic)
                        .addParams(TrackingKey.CLICK_TYPE, clickType)
                        .track()
                }
            } else {
                TrackingHelper
                    .event(TrackingEvent.CLICK_BTN_TAB)
                    .with(TrackingType.UM)
                    .addParams(TrackingKey.POSITION, PageSource.column)
                    .addParams(TrackingKey.TOPIC, topic)
                    .addParams(TrackingKey.CLICK_TYPE, clickType)
                    .track()
            }
        }
    }

    override fun setupViews() {
        super.setupViews()
        adapter.setLoadMoreView(ColumnNoMoreLoadMoreView().apply {
            setTextColor(getEmptyTextColor())
        })
        // A missing arguments bundle gives 0, and a bundle without the key also gives 0 from
        // getLong.
        userId = arguments?.getLong(IntentKeys.userId) ?: 0L
        adapter.setOnItemClickListener { adapter, view, position ->
            val item = this@ColumnListFragment.adapter.data[position]
            trackClick(item.name, PageSource.item)
        }
        if (isFooterEnabled()) {
            adapter.setLoadMoreView(ColumnNoMoreLoadMoreView().apply {
                setTextColor(getEmptyTextColor())
            })
        }
    }

    override fun getPageName(): String {
        return "ColumnListFragment"
    }

    override fun refreshData() {
        // fetchColumns runs after the base call, so it requests whatever pageIndex the base class
        // leaves.
        super.refreshData()
        fetchColumns()
    }

    override fun loadMoreData() {
        super.loadMoreData()
        fetchColumns()
    }

    open fun fetchColumns() {
        columnListViewModel.requestColumnList(pageIndex, userId)
    }
}
