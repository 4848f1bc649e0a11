/*
 * Shows users from getUserList in a vertical list and lets callers append more through addUsers.
 * The adapter is built once the view is ready, and both paths then use it.
 */
package app.ui.base

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.user.BaseUserListAdapter
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.account.UserInfo

abstract class UserListFragment : BaseFragment() {
    private var adapter: BaseUserListAdapter? = null

    override fun onViewReady(savedInstanceState: Bundle?) {

        requireView().findViewById<RecyclerView>(ViewIds.rv_user_list).apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            // Inside apply, adapter refers to the RecyclerView's adapter. The second also stores
            // the same instance in the fragment field.
            adapter = BaseUserListAdapter(requireContext()).also {
                it.addData(getUserList())
            }.also { this@UserListFragment.adapter = it }
        }

    }

    abstract fun getUserList(): List<UserInfo>

    override fun getLayoutId(): Int {
        return R.layout.fragment_common_user_list
    }

    fun addUsers(list: Collection<UserInfo>) {
        // Before onViewReady the field is null, so users passed here are dropped.
        adapter?.addData(list);
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
