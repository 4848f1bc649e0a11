/*
 * Shows a paged two-column list of TimingData loaded through UserProfileViewModel. loadData
 * registers the result observer and an event-bus listener, and both refreshData and loadMoreData
 * send the current pageIndex to getTimingListData. A tap on a closed item opens TimingNotifyDialog
 * with its effectiveTime, and a tap on any other item routes home with its postId. A long press
 * asks for confirmation and then deletes the item. Successful loads hide the write description,
 * and the empty state shows it again.
 */
package app.timing.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.api.IntentKeys
import app.ui.account.TimingAdapter
import app.ui.base.BaseListFragment
import app.ui.dialog2.ConfirmDialog
import app.base.viewmodel.MelodyBaseViewModel
import app.profile.viewmodel.UserProfileViewModel
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.user.TimingData
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TimingFragment : BaseListFragment<TimingData>() {

    /**
     * ViewModelProvider(this) runs only when viewModel is first read, so the view model is created
     * on first use and scoped to this fragment.
     */
    private val viewModelLazy = kotlin.runCatching {
        lazy { ViewModelProvider(this).get(UserProfileViewModel::class.java) }
    }.getOrElse {
        it.printStackTrace()
        // If building the lazy throws, the stack trace is printed and the view model comes from
        // ViewModelFactory instead.
        lazy(ViewModelFactory)
    }

    /**
     * Creates the view model by reflection through its no-argument constructor, outside any
     * ViewModelProvider.
     */
    private object ViewModelFactory : () -> MelodyBaseViewModel {
        override fun invoke(): MelodyBaseViewModel {
            val clazz = UserProfileViewModel::class.java
            return clazz.newInstance()
        }
    }

    /**
     * Both sources produce a UserProfileViewModel, so the cast holds.
     */
    private val viewModel: UserProfileViewModel
        get() = viewModelLazy.value as UserProfileViewModel

    override fun setSpanCount(spanCount: Int) {

    }

    override fun getSpanCount(): Int = 2

    override fun getPageName(): String = "TimingFragment"

    override fun getNoDataText(): CharSequence {
            return getString(R.string.no_timing_letter)
        }

    override fun getLayoutId(): Int {
        return R.layout.fragment_timing
    }

    /**
     * The write button routes home with openTimeChoose set. It does nothing if the fragment has no
     * context.
     */
    override fun setupViews() {
        super.setupViews()
        val writeBtn = requireView().findViewById<TextView>(com.valtemex.melody.R.id.tv_write_btn)
        writeBtn.setOnSingleClickListener {
            val ctx = context ?: return@setOnSingleClickListener
            Routers.toHome(ctx, openTimeChoose = true)
        }
    }

    override fun loadData() {
        // A null list becomes an empty mutable list and a null pageNo becomes 1 before the result
        // goes to the paging logic. Both observers use this fragment as their lifecycle owner.
        viewModel.getTimingListResult().observeState(this) {
            onSuccess {
                val list = it.list?.toMutableList() ?: ArrayList()
                handleSuccessWithPage(list, it.hasNext, it.pageNo ?: 1)
            }
            onError {
                showErrorToast(it)
            }
        }

        // Any message on the "ON_TIMING_MESSAGE_RECEIVE" channel reloads the list.
        LiveEventBus.get()
                .with("ON_TIMING_MESSAGE_RECEIVE")
                .observe(this) {
                   refreshData()
                }
    }

    override fun refreshData() {
        super.refreshData()
        // pageIndex is read after the base refresh, so the page requested is whatever the base
        // call leaves set.
        viewModel.getTimingListData(pageIndex)
    }

    override fun createAdapter(): BaseQuickAdapter<TimingData, BaseQuickViewHolder> {
        return TimingAdapter(requireContext()).apply {
            // The item is looked up by position in the fragment's adapter. TimingNotifyDialog
            // dismisses itself if effectiveTime is 0.
            setOnItemClickListener { adapter, _, position ->
                val data = this@TimingFragment.adapter.data[position]
                if (data.isClose) {
                    showNotifyDialog(data.effectiveTime)
                } else {
                    val ctx = context ?: return@setOnItemClickListener
                    Routers.toHome(ctx, postId = data.postId)
                }
            }
            setOnItemLongClickListener { adapter, _, position ->
                val data = this@TimingFragment.adapter.data[position]
                showDeleteConfirm(data)
                // Returning true marks the long press as handled.
                true
            }
        }
    }

    override fun hasNoMoreData(): Boolean {
        return true
    }

    override fun loadMoreData() {
        super.loadMoreData()
        viewModel.getTimingListData(pageIndex)
    }

    private fun showNotifyDialog(effectiveTime: Long) {
        // TimingNotifyDialog.onViewReady reads the time back under the same IntentKeys.openTime
        // key.
        val dlg = TimingNotifyDialog().apply {
            arguments = Bundle()
            arguments?.putLong(IntentKeys.openTime, effectiveTime)
        }
        // showNow commits at once, so the dialog is attached before this method returns.
        dlg.showNow(childFragmentManager, "")
    }

    /**
     * The write description is hidden before the base class binds the page.
     */
    override fun handleSuccessWithPage(originList: List<TimingData>, hasNext: Boolean?, pageNo: Int) {
        val writeDesc = requireView().findViewById<TextView>(com.valtemex.melody.R.id.tv_write_desc)
        writeDesc.visibility = View.GONE
        super.handleSuccessWithPage(originList, hasNext, pageNo)
    }

    /**
     * The write description is shown after the base class builds its empty view, so it stays
     * visible on top.
     */
    override fun showEmpty(text: CharSequence) {
        super.showEmpty(text)
        val writeDesc = requireView().findViewById<TextView>(com.valtemex.melody.R.id.tv_write_desc)
        writeDesc.visibility = View.VISIBLE
    }

    override fun shouldAutoRefresh(): Boolean {
        return true
    }

    private fun showDeleteConfirm(data: TimingData) {
        val dlg = ConfirmDialog()
        dlg.setTitle("确认删除么")
        // The dialog is dismissed here only on a confirm result; any other result leaves it to
        // ConfirmDialog.
        dlg.setOnResult {
            if (it) {
                doDelete(data)
                dlg.dismissAllowingStateLoss()
            }
        }
        dlg.showNow(childFragmentManager, "")
    }

    /**
     * 执行删除操作
     */
    private fun doDelete(data: TimingData?) {
        data ?: return
        // The coroutine runs on the main thread but is not tied to the fragment's lifecycle. That
        // is why isAdded is checked before resources or the adapter are used.
        CoroutineScope(Dispatchers.Main).launch {
            val res = viewModel.deleteTiming(data.spaceId, data.timingPostId)
            if (!isAdded) return@launch
            if (res.isSuccess) {
                val msg = getString(R.string.delete_success)
                showToast(msg)
                // The same TimingData object that was tapped is removed, so the adapter drops that
                // row without reloading.
                adapter.remove(data)
                if (data.open) {
                    LiveEventBus.get().with("KEY_ON_LIKE_CHANGED")
                }
            } else {
                showErrorToast(res.exception)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
