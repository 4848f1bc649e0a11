package app.home.notification

import androidx.lifecycle.ViewModelProvider
import app.home.viewmodel.NotificationViewModel
import app.notify.adapter.NotificationAdapter
import app.ui.base.BaseListFragment
import com.pelroza.space.R
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity

/**
 * The notification page (NotificationActivity): one row per notification group with its unread
 * count; a row opens that group's notifications. The groups are fetched again on every refresh and
 * when a notification list changes.
 */
class NotificationFragment : BaseListFragment<MultiItemEntity>() {

    private lateinit var viewModel: NotificationViewModel

    override fun getPageName(): String = "NotificationFragment"

    override fun loadData() {
        viewModel = ViewModelProvider(this).get(NotificationViewModel::class.java)
        viewModel.groupLiveData.observeState(this) {
            onSuccess { group ->
                // The whole list is one page.
                handleSuccess(group.groups ?: emptyList(), false)
            }
            onError {
                handleFail(it)
            }
        }
        LiveEventBus.get().with("all_notification").observe(this) {
            refreshData()
        }
    }

    override fun refreshData() {
        super.refreshData()
        viewModel.getGroups()
    }

    override fun createAdapter(): BaseQuickAdapter<MultiItemEntity, BaseQuickViewHolder> =
        NotificationAdapter(requireContext())

    override fun isFooterEnabled(): Boolean = false

    override fun shouldSaveState(): Boolean = false

    override fun getNoDataText(): CharSequence = getString(R.string.no_notify)

}
