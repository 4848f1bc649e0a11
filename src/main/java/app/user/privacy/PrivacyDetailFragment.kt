/*
 * Shows one paged list of blocked users for the privacy category given by the type argument, with
 * a title that matches it. PrivacyViewModel supplies the pages through relationBlockList, and
 * UserProfileViewModel carries out unblock requests fired from the adapter's button. A successful
 * unblock reloads the list from the start and posts ON_REFRESH_PRIVACY_LIST on LiveEventBus so
 * other observers can react. Both view models are created in loadData, and list requests made
 * before then are skipped because the models are still null.
 */
package app.user.privacy

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.BlockedList
import com.valtemex.melody.api.restapi.model.UserBean
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import app.api.IntentKeys
import app.profile.viewmodel.UserProfileViewModel
import app.ui.base.BaseListFragment

class PrivacyDetailFragment : BaseListFragment<UserBean>() {

    /**
     * Holds the category taken from the type argument, where 0 means none was given. Every list
     * and unblock request sends this value unchanged.
     */
    private var listType = 0

    private var blockedListViewModel: PrivacyViewModel? = null
    private var privacyViewModel: UserProfileViewModel? = null

    override fun getNoDataText(): CharSequence =
        StringManifest.toXmlString(R.string.now_here_no_user)

    override fun getLayoutId(): Int = R.layout.fragment_base_list_privacy

    override fun shouldAutoRefresh(): Boolean = true

    override fun shouldShowEmptyIcon(): Boolean = false

    override fun loadData() {
        // Both view models are scoped to this fragment, and their results are observed with the
        // fragment as lifecycle owner.
        blockedListViewModel = ViewModelProvider(this)[PrivacyViewModel::class.java]
        privacyViewModel = ViewModelProvider(this)[UserProfileViewModel::class.java]
        blockedListViewModel?.let {
            it.relationBlockList?.observe(
                this,
                Observer<WrapResult<BlockedList>> { result ->
                    if (result.isSuccess && result.result != null) {
                        val blockedList = result.result ?: run {
                            return@Observer
                        }
                        handleSuccess(blockedList.list, blockedList.hasNext)
                    } else {
                        showErrorToast(result.exception)
                    }
                }
            )
        }
        privacyViewModel?.let {
            it.getUnblockResult().observe(this) { result ->
                if (result.isSuccess) {
                    // Reloads from the first page so the list reflects the unblock.
                    refreshData()
                    LiveEventBus.get().with("ON_REFRESH_PRIVACY_LIST").post()
                } else {
                    showErrorToast(result.exception)
                }
            }
        }
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        // A missing argument also yields 0.
        listType = arguments?.getInt(IntentKeys.type, 0) ?: 0
        setupStatusBar()
        // With no valid category the host activity is finished, but the steps below still run.
        if (listType <= 0) {
            finishHostActivity()
        }
        super.onViewReady(savedInstanceState)
        // The list type decides which title is shown
        when (listType) {
            // Only the values 1 to 5 set a title, and any larger value leaves tv_title as the
            // layout has it.
            1 -> {
                requireView().findViewById<TextView>(ViewIds.tv_title).text =
                    StringManifest.toXmlString(R.string.block_user_see_my_space)
            }

            2 -> {
                requireView().findViewById<TextView>(ViewIds.tv_title).text =
                    StringManifest.toXmlString(R.string.block_user_comment_my_space)
            }

            3 -> {
                requireView().findViewById<TextView>(ViewIds.tv_title).text =
                    StringManifest.toXmlString(R.string.block_user_sub_my_space)
            }

            4 -> {
                requireView().findViewById<TextView>(ViewIds.tv_title).text =
                    StringManifest.toXmlString(R.string.block_user_see_it)
            }

            5 -> {
                requireView().findViewById<TextView>(ViewIds.tv_title).text =
                    StringManifest.toXmlString(R.string.black_list)
            }
        }

        requireView().findViewById<ImageView>(ViewIds.iv_back).setOnSingleClickListener {
            finishHostActivity()
        }

    }

    override fun refreshData() {
        super.refreshData()
        // Passes true on a refresh, while loadMoreData passes false.
        blockedListViewModel?.getRelationBlockList(listType, true)
    }

    override fun createAdapter(): BaseQuickAdapter<UserBean, BaseQuickViewHolder> =
        BlockedUserAdapter(requireContext()).apply {
            // Each row's button asks to unblock that user in the current category. The outcome
            // arrives through getUnblockResult, which is observed in loadData.
            itemClickListener = {
                privacyViewModel?.requestUnblock(it.userId, listType)
            }
        }


    override fun loadMoreData() {
        super.loadMoreData()
        blockedListViewModel?.getRelationBlockList(listType, false)
    }

    override fun getPageName(): String = "PrivacyTypeDetailFragment"

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
