/*
 * Shows a two-column, paged grid of MedalInfo for one category and one owner on top of
 * BaseListFragment, which supplies the refresh, load-more and handleSuccess/handleFail plumbing.
 * onViewReady copies category, name and owner from the arguments before handing over to the base
 * class. loadData creates the view model and attaches the single observer through which every page
 * result arrives. refreshData and loadMoreData only ask that view model for the first or the next
 * page. Item taps go two ways: acquired medals open a share card, and unacquired ones fetch
 * progress and open a dialog.
 */
package app.ui.medal

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.api.IntentKeys
import app.ui.base.BaseListFragment
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.model.wc.MedalInfo
import com.valtemex.melody.api.restapi.requestbody.MedalIdBody
import com.valtemex.melody.utils.TimeUtils
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GarraTixListFragment : BaseListFragment<MedalInfo>() {

    /**
     * Stays 0 when the argument is missing, and both ids are passed unchanged to every page
     * request.
     */
    private var categoryId: Long = 0
    private var ownerId: Long = 0
    private var categoryName = ""
    private var viewModel: GarraTixViewModel? = null


    override fun setupViews() {
        super.setupViews()
    }

    override fun getSpanCount(): Int = 2

    override fun getPageName(): String = "GarraTixListFragment"

    override fun onViewReady(savedInstanceState: Bundle?) {
        // These fields are filled before super.onViewReady so they are already set when the base
        // class continues its setup.
        categoryId = arguments?.getLong(IntentKeys.categoryId) ?: 0
        categoryName = arguments?.getString(IntentKeys.categoryName) ?: ""
        ownerId = arguments?.getLong(IntentKeys.userId) ?: 0

        super.onViewReady(savedInstanceState)
    }

    override fun getNoDataText(): CharSequence = "暂无成就徽章"

    override fun createAdapter(): BaseQuickAdapter<MedalInfo, BaseQuickViewHolder> {
        return MedalAdapter(requireContext()).apply {
            // If the medal is acquired but the viewer is not the owner, the tap does nothing.
            onItemClickListener = {
                if (it.acquired) {
                    // Only the owner of the wear center can open an acquired medal's card
                    if (ownerId == AccountManager.getCurrentUserInfo().userId){
                        showMedalDetail(it)
                    }
                } else {
                    showMedalProgress(it)
                }
            }
        }
    }

    override fun setSpanCount(spanCount: Int) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun loadData() {
        // Scoped to this fragment, so each tab gets its own view model instance, separate from the
        // one in the hosting tab fragment. Until this runs, viewModel is null and the ?. page
        // requests below do nothing.
        viewModel = ViewModelProvider(this)[GarraTixViewModel::class.java]

        viewModel?.wearListResult?.observe(this) {
            // A success that carries a null result falls through to the error branch.
            if (it.isSuccess && it.result != null) {
                it.result?.let { response ->
                    handleSuccess(response.list, response.hasNext)
                }
            } else {
                showErrorToast(it.exception)
                handleFail(it.exception)
            }
        }
    }

    override fun refreshData() {
        super.refreshData()
        // This call and the one in loadMoreData differ only in the boolean flag: true here, false
        // there.
        viewModel?.loadGarraTixList(categoryId, ownerId, true)
    }

    override fun loadMoreData() {
        super.loadMoreData()
        viewModel?.loadGarraTixList(categoryId, ownerId, false)
    }

    private fun showMedalProgress(medal: MedalInfo) {
        // The scope is not tied to the fragment's lifecycle. Any thrown error is swallowed without
        // a toast, and a failed result is silently ignored.
        CoroutineScope(Dispatchers.Main).launch {
            val result = try {
                val body = MedalIdBody(medal.id)
                RequestManager.getInstance().apiService.getMedalProcessDetail(body)
                    .dataConvert()
            } catch (e: Throwable) {
                return@launch
            }
            if (result.isSuccess && result.result != null) {
                val medalInfo = result.result ?: return@launch
                val dialog = MedalShareDialog()
                dialog.medalInfo = medalInfo
                // The request may finish after the fragment was detached, so showing the dialog is
                // skipped unless the fragment is still added.
                if (!isAdded) return@launch
                dialog.showNow(childFragmentManager, "")
            }

        }
    }

    /**
     * Null icon, name or formatted time become empty strings in the bundle. The dialog is shown
     * synchronously with showNow on the child fragment manager.
     */
    private fun showMedalDetail(medal: MedalInfo) {
        val shareDialog = MedalShareCardDialog()
        shareDialog.arguments = Bundle()
        shareDialog.arguments?.putString(
            "key_icon_url",
            medal.icon ?: ""
        )
        shareDialog.arguments?.putString(
            "key_name",
            medal.name ?: ""
        )
        shareDialog.arguments?.putString(
            IntentKeys.beginTime,
            TimeUtils.formatDateTime(medal.acquiredTime) ?: ""
        )
        shareDialog.showNow(childFragmentManager,"")

    }
}
