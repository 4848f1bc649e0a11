/*
 * Shows the subscribed zones as a paged list and lets the user cancel one subscription after
 * confirming in a dialog. Pages are requested from SilentZoneViewModel by refreshData and
 * loadMoreData. They come back through the subscribeSzoneList LiveData observed in loadData and go
 * to the base list's handleSuccess or handleFail. A confirmed cancel calls requestSzoneRemove, and
 * a successful removal result reloads the list and posts an event on LiveEventBus.
 */
package app.fans

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.dorsaren.silentzone.requests.SilentZoneViewModel
import app.ui.base.BaseListFragment
import app.ui.dialog2.ConfirmDialog
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

class SzoneUserFansFragment : BaseListFragment<SzoneDetailBean>() {
    /**
     * Null until loadData runs, and every use is a safe call, so requests made while it is null do
     * nothing.
     */
    private var viewModel: SilentZoneViewModel? = null

    override fun createAdapter(): BaseQuickAdapter<SzoneDetailBean, BaseQuickViewHolder> {
        return SzoneDetailAdapter(requireContext()).also {
            // it is the item handed to clickHandler, and only its id is used, for the removal
            // request.
            it.clickHandler = {
                val dialog = ConfirmDialog()
                dialog.title = StringManifest.toXmlString(R.string.cancel_sub_space)

                dialog.topicName = StringManifest.toXmlString(R.string.cancel_sub_this_for_room)

                dialog.onResult = { confirm ->
                    if (confirm) {
                        // Only a confirmed dialog reaches the request, and a false result does
                        // nothing.
                        viewModel?.requestSzoneRemove(it.id)
                    }
                }
                dialog.showNow(childFragmentManager, "")
            }
        }

    }

    override fun loadData() {
        viewModel = ViewModelProvider(this).get(SilentZoneViewModel::class.java)
        // A page counts as loaded only when isSuccess is true and result is non-null. Anything
        // else shows the exception and reports the failure to the base list.
        viewModel?.subscribeSzoneList?.observe(this) {
            if (it.isSuccess && it.result != null) {
                it.result?.let { result ->
                    this.handleSuccess(result.list, result.hasNext)
                }
            } else {
                this.showErrorToast(it.exception)
                this.handleFail()
            }
        }

        // Failed removals are ignored here, with no toast and no refresh.
        viewModel?.szoneRemoveResult?.observe(this) {
            if (it.isSuccess) {
                refreshData()
                // Tell other pages that a subscription was cancelled
                LiveEventBus.get().with("KEY_CANCEL_OTHER_SUB").post()
            }
        }
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)
    }

    override fun refreshData() {
        super.refreshData()
        // Passes true here and false in loadMoreData, which is the only difference between the two
        // requests.
        viewModel?.requestSubscribeSzoneList(true)
    }

    override fun loadMoreData() {
        super.loadMoreData()
        viewModel?.requestSubscribeSzoneList(false)
    }

    override fun getPageName(): String {
        return "SzoneUserFansFragment"
    }

    override fun shouldAutoRefresh(): Boolean {
        return true
    }

    override fun getNoDataText(): CharSequence {
        return StringManifest.toXmlString(R.string.no_subscribe)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
