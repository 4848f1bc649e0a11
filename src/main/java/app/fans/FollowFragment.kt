/*
 * Follow list built on FansFragment. It reuses the parent's adapter, button handling and list
 * observers, but requestData asks for the users being followed, whose results arrive through the
 * follows observer set up in loadData. It also reloads the current page when a block event
 * arrives.
 */
package app.fans

import android.os.Bundle
import com.pelroza.space.R
import com.valtemex.melody.utils.liveeventbus.LiveEventBus

class FollowFragment : FansFragment() {
    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)
    }

    override fun requestData() {
        viewModel.requestFollows(userId,pageIndex)
        LiveEventBus.get().with("refresh_user_profile")
    }

    override fun getNoDataText(): String {
        return getString(R.string.no_follow)
    }

    override fun getPageName(): String = "FollowFragment"

    override fun refreshAfterBlock() {
        super.refreshAfterBlock()
        // Reloads at the current pageIndex, not from the first page.
        viewModel.requestFollows(userId,pageIndex)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
