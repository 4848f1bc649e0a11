/*
 * Shows the subscribers of one zone as a paged list, with the zone id read from the fragment
 * arguments. refreshData and loadMoreData both request a page from SilentZoneViewModel, and the
 * observer set up in loadData feeds the results back into the base list. The observer also
 * advances pageIndex from the returned pageNo. A report button on each row opens a report dialog,
 * and tapping a row opens that user's page.
 */
package app.fans

import android.content.Context
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import app.api.IntentKeys
import app.dorsaren.silentzone.requests.SilentZoneViewModel
import app.ui.base.BaseActivity2
import app.ui.base.BaseListFragment
import app.ui.dialog2.ReportDialog2
import com.pelroza.space.R
import com.pelroza.space.R.id as SlothViewIds
import com.valtemex.melody.api.restapi.SzoneSubscriers
import com.valtemex.melody.ui.user.fans.FollowButton
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.setOnSingleClickListenerWithAnim
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

/**
 * 区间的粉丝列表
 */
open class SzoneFansFragment : BaseListFragment<SzoneSubscriers.ListBean>() {

    /**
     * Created in loadData, so page requests made before then are dropped by the safe call.
     */
    private var viewModel: SilentZoneViewModel? = null

    override fun loadData() {
        viewModel = ViewModelProvider(this).get(SilentZoneViewModel::class.java)
        // Each emission handles one page: success appends it via handleSuccess, anything else goes
        // to handleFail plus a toast.
        viewModel?.szoneSubscribers?.observe(this) {
            if (it.isSuccess && it.result != null) {
                handleSuccess(it.result!!.list)
                it.result!!.pageNo?.let {
                    // The next request asks for the page after the one returned, e.g. pageNo 2
                    // makes pageIndex 3.
                    pageIndex = it + 1
                }
            } else {
                handleFail(it.exception)
                // Falls back to the generic network-error string when the exception or its message
                // is missing.
                showToast(it.exception?.message ?: getString(R.string.net_error))
            }
        }
        // Any post on this key reloads the list from the start, letting other screens force a
        // refresh.
        LiveEventBus.get().with("ON_REFRESH_SUB_LIST").observe(this) {
            refreshData()
        }
    }

    override fun createAdapter(): BaseQuickAdapter<SzoneSubscriers.ListBean, BaseQuickViewHolder> {
        return FansAdapter(requireContext()).also {
            it.setOnItemClickListener { _, _, position ->
                Routers.toUserActivity(requireContext(), adapter.data[position].userId)
            }
            // The report button opens a ReportDialog2 aimed at this row's user, with myUserId 0
            // and reportAllVisible off.
            it.clickListener = {
                ReportDialog2().apply {
                    targetSpaceId = it.userId
                    myUserId = 0
                    reportAllVisible = false
                }.showNow(childFragmentManager, "")
            }
        }
    }

    override fun refreshData() {
        super.refreshData()
        // Without arguments nothing is requested; a missing id key sends zone id 0.
        viewModel?.requestSzoneAward(
            arguments?.getLong(IntentKeys.roomIdAlt, 0) ?: return,
            pageIndex
        )
    }

    override fun loadMoreData() {
        super.loadMoreData()
        viewModel?.requestSzoneAward(
            arguments?.getLong(IntentKeys.roomIdAlt, 0) ?: return,
            pageIndex
        )
    }

    /**
     * Asks the base list to refresh by itself rather than waiting for a user action.
     */
    override fun shouldAutoRefresh(): Boolean = true

    override fun getNoDataText(): CharSequence {
        return getString(R.string.subscribe_empty)
    }

    inner class FansAdapter(context: Context) :
        BaseQuickAdapter<SzoneSubscriers.ListBean, BaseQuickViewHolder>(
            context,
            R.layout.item_fans
        ) {
        /**
         * Receives the row's bean when its report button is tapped; defaults to doing nothing.
         */
        var clickListener: (SzoneSubscriers.ListBean) -> Unit = {}

        override fun convert(helper: BaseQuickViewHolder?, item: SzoneSubscriers.ListBean?) {
            if (helper != null && item != null) {
                helper.setText(SlothViewIds.tv_name, item.nickname)
                // Formats the row's slothId into the with_id string resource.
                helper.setText(SlothViewIds.tv_id, getString(R.string.with_id, item.slothId))
                helper.getView<ImageView>(SlothViewIds.iv_avatar)?.let {
                    it.loadAvatar(item.avatar ?: "")
                }
                // Hides the follow button and shows the third right button in its place, which
                // triggers clickListener.
                helper.getView<FollowButton>(SlothViewIds.tv_follow).isVisible = false
                helper.getView<ImageView>(SlothViewIds.iv_right_btn_3).apply {
                    isVisible = true
                    setOnSingleClickListenerWithAnim {
                        clickListener.invoke(item)
                    }
                }
                // Row taps also go through this listener, opening the same user page as the item
                // click listener set in createAdapter.
                helper.itemView.setOnSingleClickListener(
                    onClick = {
                        Routers.toUserActivity(mContext as BaseActivity2, item.userId);
                    }
                )
            }
        }
    }

    /**
     * Fixed name for this screen, returned to the base fragment.
     */
    override fun getPageName(): String = "SzoneFansFragment"
}
