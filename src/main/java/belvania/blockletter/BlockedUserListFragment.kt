/*
 * Shows the users blocked in one space as a paged list and lets each one be unblocked. loadData
 * attaches an observer to DetailViewModel.blockedUsers that feeds pages to the base list.
 * refreshData and loadMoreData ask the view model for the page at pageIndex. Tapping a row asks
 * for confirmation, then unblocks that user and drops the row.
 */
package belvania.blockletter

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.ui.base.BaseListFragment
import app.comment.voice.BlockedUserAdapter
import app.ui.dialog2.ConfirmDialog
import app.detail.net.DetailViewModel
import com.valtemex.melody.api.restapi.model.detail.BlockedUserBean
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BlockedUserListFragment : BaseListFragment<BlockedUserBean>() {

    var spaceId = 0L

    // ViewModel 实例，创建委托失败时直接实例化
    val viewModel: DetailViewModel by runCatching {
        lazy { ViewModelProvider(this).get(DetailViewModel::class.java) }
    }.getOrElse {
        it.printStackTrace()
        lazy { DetailViewModel::class.java.newInstance() }
    }

    override fun getPageName(): String {
        return "BelvaNiaDisableUserFragment"
    }


    override fun onViewReady(savedInstanceState: Bundle?) {
        // Read before super.onViewReady, so any load the base class starts from there already uses
        // this space id; without arguments it stays 0.
        spaceId = arguments?.getLong("key_space_id", 0L) ?: 0L
        super.onViewReady(savedInstanceState)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun loadData() {
        viewModel.blockedUsers.observeState(this) {
            // A successful reply with a null list is dropped: neither handleSuccess nor handleFail
            // runs.
            onSuccess { result ->
                result?.list?.toMutableList()?.let { handleSuccess(it) }
            }
            onError { handleFail(it) }
        }
    }

    override fun createAdapter(): BaseQuickAdapter<BlockedUserBean, BaseQuickViewHolder> {
        val blockedUserAdapter = BlockedUserAdapter(requireContext())
        blockedUserAdapter.onItemClick = { bean ->
            ConfirmDialog().apply {
                setTitle("确定解除？")
                setOnResult { if (it) unblockUser(bean) }
            }.showNow(childFragmentManager, "")
        }
        return blockedUserAdapter
    }

    private fun unblockUser(bean: BlockedUserBean) {
        // Runs in the view lifecycle scope, so the call is cancelled with the view; on success
        // only the tapped row is removed and the list is not reloaded.
        viewLifecycleOwner.lifecycleScope.launch {
            val result = viewModel.unblockUser(bean.userId, spaceId)
            if (result.isSuccess) {
                adapter.remove(bean)
            } else {
                showErrorToast(result.exception)
            }
        }
    }

    override fun refreshData() {
        super.refreshData()
        // The base refresh runs first, then the page at the resulting pageIndex is requested; the
        // rows reach the list through the observer set up in loadData.
        viewModel.loadBlockedUsers(spaceId, pageIndex)
    }

    override fun loadMoreData() {
        super.loadMoreData()
        viewModel.loadBlockedUsers(spaceId, pageIndex)
    }

    override fun getNoDataText(): CharSequence {
        return "暂无相关用户列表"
    }


}
