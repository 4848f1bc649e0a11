/*
 * Shows the notifications of one group as a paged list, loaded either straight from the server
 * (real-time mode) or from a local database that is first filled by pulling every server page.
 * loadData reads the group id and mode from the arguments and registers two view-model observers:
 * dbNotifications for database pages and listLiveData for server pages. In database mode,
 * pullGroupList collects all server pages into notifications under syncMutex, inserts them, and
 * then asks the database for page 1. loadMoreData later fetches further pages from the same
 * source, using the base class's pageIndex.
 */
package app.home.notification

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.api.IntentKeys
import app.home.viewmodel.NotificationViewModel
import app.notify.adapter.NotificationAdapter
import app.notify.adapter.NotificationItem
import app.ui.base.BaseListFragment
import com.liaoinstan.springview.widget.SpringView
import com.pelroza.space.R
import com.valtemex.melody.MainApplication
import com.valtemex.melody.api.restapi.RequestException
import com.valtemex.melody.api.restapi.model.notification.NotificationResultBean
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.StatusBarCompat
import com.valtemex.melody.utils.db.NotificationBean
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class NotificationDetailListFragment : BaseListFragment<MultiItemEntity>() {

    override fun isHeaderEnabled(): Boolean = true

    /**
     * Holds every server page that pullGroupList has fetched so far. It is cleared before each
     * full sync and passed whole to insertAllData once the last page arrives.
     */
    val notifications = ArrayList<NotificationResultBean>()

    /**
     * Serialises the full syncs started by loadData and refreshData, so two pulls cannot clear and
     * append to notifications at the same time.
     */
    private val syncMutex = Mutex()

    lateinit var mViewModel: NotificationViewModel

    var isLoading: Boolean = false

    var mGroupId: Long = 0L
    var isRealTime: Boolean = false

    fun clearAndReload() {
        adapter2.setNewData(null)
        showEmpty()
    }

    /**
     * Runs after the database insert completes. It ends the refresh and load-more animations, then
     * requests page 1 from the database; the result arrives through the dbNotifications observer.
     */
    private fun pullFirstPage() {
        view?.findViewById<SpringView>(com.valtemex.melody.R.id.srl)?.post {
            view?.findViewById<SpringView>(com.valtemex.melody.R.id.srl)?.onFinishFreshAndLoad()
        }
        mViewModel.getGroupListByDb(mGroupId, 1)
    }

    /**
     * Calls itself once per page. For example, if page 1 has hasNext true and pageNo 1, the next
     * call fetches page 2, and so on until hasNext is not true. If a response has a null list, the
     * method returns without inserting anything and without resetting isLoading.
     */
    private suspend fun pullGroupList(groupId: Long, pageNumber: Int) {
        try {
            val result = mViewModel.getGroupListSync(groupId, pageNumber)
            val pageResult = result.result?.list ?: return
            notifications.addAll(pageResult)
            if (result.result?.hasNext == true) {
                // When pageNo is missing it is treated as 1, so the next request is page 2.
                val nextPageNumber = (result.result?.pageNo ?: 1) + 1
                pullGroupList(groupId, nextPageNumber)
            } else {
                mViewModel.insertAllData(groupId, notifications) {
                    GlobalScope.launch(Dispatchers.Main) {
                        pullFirstPage()
                    }
                }
            }
        } catch (e: Throwable) {
            // This runs inside a GlobalScope coroutine, so the UI updates are switched to the main
            // thread. An error on any page stops the whole sync, and the pages already collected
            // are not inserted.
            withContext(Dispatchers.Main) {
                isLoading = false
                adapter2.loadMoreEnd()
                // Errors that are not a RequestException are passed on as null.
                showErrorToast(e as? RequestException)
            }
        }
    }

    override fun setupViews() {
        super.setupViews()
        setupStatusBar()
        StatusBarCompat.setStatusBarColor(
            activity,
            this@NotificationDetailListFragment.resources.getColor(
                R.color.background_gray_f6f7f9
            )
        )
    }

    override fun handleSuccessWithPage(
        originList: List<MultiItemEntity>,
        isRefresh: Boolean?,
        page: Int
    ) {
        super.handleSuccessWithPage(originList, isRefresh, page)
        // After each successful page, the long stored under a key built from mGroupId is reset to
        // 0.
        KVPrefs.putLong("KEY_NOTIFICATION_FAKE_GROUPS_BY_$mGroupId", 0L)
    }

    override fun loadData() {
        arguments?.let {
            // A missing key gives group id 0 and real-time false. If arguments is null, nothing is
            // set up and mViewModel stays uninitialised, so refreshData and loadMoreData would
            // fail.
            mGroupId = it.getLong("KEY_GROUP_ID", 0L)
            isRealTime = arguments?.getBoolean("KEY_REAL_TIME", false) ?: false
            mViewModel = ViewModelProvider(this).get(NotificationViewModel::class.java)

            mViewModel.dbNotifications.observeState(this) {
                isLoading = false
                onSuccess { list ->
                    handleSuccess(list.map { item: NotificationBean -> NotificationItem(item) }
                        .toList())
                    // An empty page from the database means there is nothing more to load.
                    if (list.isEmpty()) {
                        adapter2.loadMoreEnd()
                    }
                }
                onError {
                    adapter2.loadMoreEnd()
                    showErrorToast(it)
                }
            }

            // Server pages are shown at once and are also written to the database in the
            // background, tagged with mGroupId.
            mViewModel.listLiveData.observeState(this) {
                onSuccess { bean ->
                    handleSuccess(
                        bean.list.map { item: NotificationResultBean ->
                            NotificationItem(
                                item.toNotificationBean(mGroupId)
                            )
                        }.toList()
                    )
                    GlobalScope.launch {
                        // 存入本地数据库
                        MainApplication.getInstance().db.notificationDao()
                            .insertList(bean.list.map {
                                it.toNotificationBean(mGroupId)
                            })
                    }

                    // hasNext is compared with false, so a null value does not end loading.
                    if (bean.hasNext == false) {
                        adapter2.loadMoreEnd()
                    }
                }
                onError {
                    adapter2.loadMoreEnd()
                    showErrorToast(it)
                }
            }

            // 实时接口
            if (!isRealTime) {
                // Database mode starts a full server sync. Rows appear only after all pages are
                // pulled and inserted.
                GlobalScope.launch {
                    syncMutex.withLock {
                        notifications.clear()
                        isLoading = true
                        pullGroupList(this@NotificationDetailListFragment.mGroupId, 1)
                    }
                }
            } else {
                refreshData()
            }
        }
    }

    override fun refreshData() {
        super.refreshData()
        // 实时接口
        if (isRealTime) {
            // Real-time mode reloads page 1 from the server; the result comes back through
            // listLiveData.
            mViewModel.requestGroupListAsync(mGroupId, 1)
        } else {
            GlobalScope.launch {
                syncMutex.withLock {
                    notifications.clear()
                    isLoading = true
                    pullGroupList(mGroupId, 1)
                }
            }
        }
    }

    override fun createAdapter(): BaseQuickAdapter<MultiItemEntity, BaseQuickViewHolder> =
        NotificationAdapter(requireContext()).apply {
            // The options sheet opens only for items whose type is neither 1 nor 2. Returning true
            // consumes the long press, and false lets it pass through.
            setOnItemLongClickListener { adapter, view, position ->
                val bean =
                    this@NotificationDetailListFragment.adapter2.getItem(position)
                if (bean?.type != 1 && bean?.type != 2) {
                    val bottomSheetDialog = NotificationMoreDialog()
                    bottomSheetDialog.arguments = Bundle()
                    // The cast assumes that every other item type is a NotificationItem.
                    val item = bean as NotificationItem
                    item.bean.id.let {
                        bottomSheetDialog.arguments?.putLong(IntentKeys.notificationId, it)
                    }
                    bottomSheetDialog.onDeleteListener = { id ->
                        CoroutineScope(Dispatchers.Main).launch {
                            // runCatching turns a thrown exception into a null result, which then
                            // takes the error branch with a null exception.
                            val result = runCatching {
                                mViewModel.deleteNotification(id)
                            }.getOrNull()
                            if (result?.isSuccess == true) {
                                // Removes the item at the position captured when the long press
                                // happened.
                                this@NotificationDetailListFragment.adapter2.remove(position)
                                if (this@NotificationDetailListFragment.adapter2.data.isEmpty()) {
                                    this@NotificationDetailListFragment.showEmpty()
                                }
                                this@NotificationDetailListFragment.showToast(R.string.delete_success)
                                // Notifies listeners on the "all_notification" channel that a
                                // notification was deleted.
                                LiveEventBus.get().with("all_notification").post()
                            } else {
                                bottomSheetDialog.showErrorToast(result?.exception)
                            }
                        }

                    }
                    bottomSheetDialog.showNow(
                        childFragmentManager,
                        ""
                    )
                    true
                } else {
                    false
                }
            }
        }

    /**
     * Saving state and auto-refresh are turned off, so loadData alone drives the first load.
     */
    override fun shouldSaveState(): Boolean = false

    override fun shouldAutoRefresh(): Boolean = false

    override fun isFooterEnabled(): Boolean = true

    override fun loadMoreData() {
        super.loadMoreData()
        // 实时接口
        if (isRealTime) {
            // In real-time mode, later pages come from the server; otherwise they are read from
            // the database that the last full sync filled.
            mViewModel.requestGroupListAsync(mGroupId, pageIndex)
        } else {
            mViewModel.getGroupListByDb(mGroupId, pageIndex)
        }
    }

    override fun getNoDataText(): CharSequence {
        // Uses the caller-supplied empty text when it is present and not empty, and falls back to
        // R.string.no_notify otherwise.
        if (arguments?.getString(IntentKeys.emptyStr).isNullOrEmpty()) {
            return resources.getString(R.string.no_notify)
        } else {
            return arguments?.getString(IntentKeys.emptyStr)
                ?: resources.getString(R.string.no_notify)
        }
    }

    override fun getPageName(): String {
        return "NotificationDetailListFragment"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
