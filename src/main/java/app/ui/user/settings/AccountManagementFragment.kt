/*
 * Shows the stored accounts in a vertical list followed by one add row, and lets the user switch,
 * add or log out accounts. onViewReady builds the adapter, wires tap and long-press handlers, then
 * loadAccounts reads the account table on the IO dispatcher and hands the rows to the adapter on
 * the main thread. A tap on the add row opens login, and a tap on another account switches to it.
 * A long press on an account row opens an action dialog whose logout asks for confirmation only
 * when several accounts exist and the chosen one is the current user. Logging out the current user
 * is posted on the event bus, while any other account is removed from the list and deleted from
 * the database.
 */
package app.ui.user.settings

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.account.AccountChooseAdapter
import app.ui.account.AccountItemType
import app.ui.account.AccountWrapper
import app.ui.base.BaseFragment
import app.ui.dialog2.AccountMoreActionDialog
import app.ui.dialog2.ConfirmDialog
import com.pelroza.space.R
import com.valtemex.melody.MainApplication
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AccountManagementFragment : BaseFragment() {

    var adapter: AccountChooseAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_account_management
    }

    override fun getPageName(): String = "AccountManagementFragment"

    override fun onViewReady(bundle: Bundle?) {
        val mRecyclerView = requireView().findViewById<RecyclerView>(com.valtemex.melody.R.id.rv_account)
        mRecyclerView.layoutManager = LinearLayoutManager(
            context, LinearLayoutManager.VERTICAL, false
        )
        // If the fragment has no context, setup stops here, leaving the adapter null and no
        // accounts loaded.
        adapter = AccountChooseAdapter(context ?: return)
        adapter?.setOnItemClickListener { adapter, _, position ->
            handleItemClick(adapter, position)
        }

        adapter?.setOnItemLongClickListener { adapter, _, position ->
            handleItemLongClick(adapter, position)
        }

        // The adapter must be attached before loadAccounts runs, because that method reads it back
        // from this same view and casts it.
        requireView().findViewById<RecyclerView>(com.valtemex.melody.R.id.rv_account).adapter = adapter

        loadAccounts()
    }

    private fun handleItemLongClick(adapter: BaseQuickAdapter<*, *>, position: Int): Boolean {
        // The long press is consumed only on account rows; on the add row it returns false and
        // nothing opens.
        return if (adapter.getItemViewType(position)
            == AccountItemType.getAccountItemType()
        ) {
            AccountMoreActionDialog()
                .also { dialog ->
                    // 登出操作
                    dialog.setLogoutCallback {
                        // Reads the row through the fragment's own adapter field, at the position
                        // captured when the long press happened.
                        val wrapper = this.adapter?.data?.get(position) as AccountWrapper
                        // 当前有多个账户且选择退出的账户是当前登录的账户
                        if (adapter.data.count { it is AccountWrapper } > 1) {
                            // Only account rows are counted, not the add row appended in loadAccounts.
                            if (wrapper.account.userId == AccountManager.getCurrentUserInfo().userId) {
                                // 弹窗提示是否退出
                                showLogoutDialog {
                                    logoutAccount(wrapper)
                                }
                            } else {
                                logoutAccount(wrapper)
                            }
                        } else {
                            logoutAccount(wrapper)
                        }

                        // The action dialog closes as soon as logout is picked, so any
                        // confirmation dialog appears on its own.
                        dialog.dismissAllowingStateLoss()
                    }
                }
                .showNow(childFragmentManager, "")

            true
        } else {
            false
        }
    }

    /**
     * 登出账户
     */
    private fun logoutAccount(wrapper: AccountWrapper?) {
        wrapper ?: return
        // The current account is not removed here; only the event is posted, and its listeners
        // handle it.
        if (wrapper.account.userId == AccountManager.getCurrentUserInfo().userId) {
            LiveEventBus.get().with("KEY_LOGOUT_CURRENT_ACCOUNT").post()
        } else {
            // The row disappears at once, before the background delete has finished.
            adapter?.remove(wrapper)

            CoroutineScope(Dispatchers.IO).launch {
                val accountDao = MainApplication.getInstance().getDatabase2().accountDao()
                // 删除账户数据
                accountDao.delete(wrapper.account.userId)
            }
        }

    }

    private fun handleItemClick(adapter: BaseQuickAdapter<*, *>, position: Int) {
        if (adapter.getItemViewType(position) == AccountItemType.getAddItemType()) {
            // 去登录
            navigateToLogin()
        } else {
            val wrapper = this.adapter?.data?.get(position) as? AccountWrapper
            wrapper ?: return

            // 切换
            if (wrapper.account.userId != AccountManager.getCurrentUserInfo().userId) {
                switchAccount(wrapper.account.userId)
            }
        }
    }


    private fun loadAccounts() {
        CoroutineScope(Dispatchers.IO).launch {
            // 获取账户列表
            val accountList = MainApplication.getInstance().getDatabase2().accountDao().getAllQuery()

            val list = mutableListOf<MultiItemEntity>()
            list.addAll(accountList.map { AccountWrapper(it) })
            // The add row is always last, so even an empty table yields a one-item list.
            list.add(MultiItemEntity(AccountItemType.getAddItemType()))

            withContext(Dispatchers.Main) {
                // Failures are swallowed if the view is gone or holds another adapter by the time
                // the query returns.
                runCatching {
                    (requireView().findViewById<RecyclerView>(com.valtemex.melody.R.id.rv_account).adapter
                            as AccountChooseAdapter).setNewData(list)
                }
            }
        }
    }


    /**
     * 跳转到登录页面
     */
    private fun navigateToLogin() {
        activity ?: return
        requireActivity().run {
            Routers.toLoginActivity(this, 1)
        }
    }

    /**
     * 切换账号
     */
    private fun switchAccount(userId: Long) {
        CoroutineScope(Dispatchers.IO).launch {
            val accountDao = MainApplication.getInstance().getDatabase2().accountDao()
            val accounts = accountDao.query(userId)
            // Only the first row returned for this user id is used.
            val account = accounts[0]

            account ?: return@launch

            withContext(Dispatchers.Main) {
                // The switch itself runs back on the main thread.
                AccountManager.switchAccount(account)
            }
        }
    }

    private fun showLogoutDialog(onConfirm: () -> Unit = {}) {
        ConfirmDialog().also {
            it.setTitle(StringManifest.toXmlString(R.string.logout_desc))
            it.setTopicName(StringManifest.toXmlString(R.string.multi_account_logout))
            it.setOnResult { result ->
                if (result) {
                    // Only a positive result runs the callback; by default the callback does
                    // nothing.
                    onConfirm.invoke()
                }
            }
        }
            .showNow(childFragmentManager, "")
    }
}
