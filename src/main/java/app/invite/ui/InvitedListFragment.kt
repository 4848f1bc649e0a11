/*
 * Paged list of invited users fed by InviteCodeViewModel. loadData creates the view model and
 * observes invitedUsersResult. refreshData and loadMoreData ask it for the page at pageIndex, and
 * each result goes to handleSuccess or handleFail of BaseListFragment. A small id-to-view cache
 * avoids repeated findViewById calls and is emptied when the view is destroyed.
 */
package app.invite.ui

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.ui.base.BaseActivity2
import app.ui.base.BaseListFragment
import app.user.viewmodel.InviteCodeViewModel
import com.valtemex.melody.api.restapi.model.InvitedUsersBean
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

class InvitedListFragment : BaseListFragment<InvitedUsersBean.InvitationUser>() {

    lateinit var mViewModel: InviteCodeViewModel

    /**
     * 事件处理
     */
    override fun loadData() {
        // mViewModel is lateinit, so refreshData and loadMoreData throw if they run before this
        // assignment.
        mViewModel = ViewModelProvider(this).get(InviteCodeViewModel::class.java)
        mViewModel.invitedUsersResult.observe(this) {
            // Success also needs a non-null result; a success with a null result goes to
            // handleFail with its exception.
            if (it.isSuccess && it.result != null) {
                val invitedUsers = it.result!!.invitedUsers
                handleSuccess(invitedUsers)
                return@observe
            }
            handleFail(it.exception)
            Log.e("dev", "initViewModel: initViewModel: invited load error!")
        }
    }

    override fun getPageName(): String {
        return "InvitedListFragment"
    }


    override fun clearViewCache() {
        cachedViews.clear()
    }

    /**
     * Misses are not cached, so a view that is absent now is searched for again on the next call.
     * While the fragment has no view, this returns null unless the id is already cached.
     */
    override fun findCachedView(id: Int): View? {
        var view = cachedViews[id]
        if (null == view) {
            view = this.view?.findViewById<View>(id)
            if (null != view) {
                cachedViews[id] = view
                return view
            }
        }
        return view
    }

    val cachedViews = mutableMapOf<Int, View>()

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy. Clearing them stops stale views being
        // returned after the view is recreated.
        clearViewCache()
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)
    }

    override fun createAdapter(): BaseQuickAdapter<InvitedUsersBean.InvitationUser, BaseQuickViewHolder> {
        // Throws ClassCastException unless the host activity is a BaseActivity2.
        return InvitedUserAdapter(requireActivity() as BaseActivity2)
    }

    override fun refreshData() {
        super.refreshData()
        // pageIndex is read after the base call returns, so the request uses whatever value the
        // base method left.
        mViewModel.requestInvitedUsers(pageIndex)
    }

    override fun loadMoreData() {
        super.loadMoreData()
        mViewModel.requestInvitedUsers(pageIndex)
    }

    override fun handleSuccess(originList: List<InvitedUsersBean.InvitationUser>, maybeNull: Boolean?) {
        super.handleSuccess(originList, maybeNull)
    }
}
