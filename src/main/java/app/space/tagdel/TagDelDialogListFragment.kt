/*
 * Shows a space's post tags as a list where each tag can be dragged to a new position, deleted or
 * renamed, and each change is sent to the REST API. The tag list comes from SilentZoneViewModel:
 * loadData creates the view model and observes its list, and refreshData asks it to fetch tags for
 * spaceId, so loadData must run before refreshData has any effect. The three editing actions run
 * in Main-dispatcher coroutines and post LiveEventBus events on success. The list is fetched with
 * the spaceId argument, but every edit request sends the current account's spaceId.
 */
package app.space.tagdel

import android.os.Bundle
import android.util.Log
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.dorsaren.silentzone.requests.SilentZoneViewModel
import app.ui.base.BaseListFragment
import app.ui.dialog2.ConfirmDialog
import com.pelroza.space.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.PostTagBean
import com.valtemex.melody.api.restapi.model.PostTagListBean
import com.valtemex.melody.api.restapi.requestbody.SpaceIdTagBody
import com.valtemex.melody.api.restapi.requestbody.TagChangePosBody
import com.valtemex.melody.api.restapi.requestbody.TagNameBean
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TagDelDialogListFragment : BaseListFragment<PostTagBean>() {

    /**
     * Created in loadData; it stays null until then, so refreshData sends no request before that.
     */
    private var viewModel: SilentZoneViewModel? = null

    /**
     * Names of tags in use, from the "key_current_using_tags" argument. Delete and rename are
     * refused for these. When this is null, contains yields null rather than true, so every tag
     * can be edited.
     */
    var currentTags: List<String>? = null

    /**
     * Falls back to 0 when the "key_space_id" argument is missing.
     */
    var spaceId: Long = 0

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        // spaceId is set before the base call runs, so any request made during it uses the
        // argument value rather than the default 0.
        spaceId = arguments?.getLong("key_space_id", 0) ?: 0
        Log.e("keke", "onInit: 处理mSpaceId-------> $spaceId")
        super.onViewReady(savedInstanceState)
        currentTags = arguments?.getStringArrayList("key_current_using_tags")
        // The cast holds only because createAdapter returns a TagDelAdapter.
        val callback = TagDragCallback(adapter as TagDelAdapter)
        callback.apply {
            onOrderChanged = { _, newOrderPos ->
                kotlin.runCatching {

                    // The name is read at the drop position, and the name just above it becomes
                    // upTag. A tag dropped at position 2 sends data[1].name as upTag, and a tag
                    // dropped at position 0 sends null. The outer runCatching drops the whole
                    // update if an index is out of range.
                    val currentTag = adapter.data[newOrderPos].name
                    val upTag = if(newOrderPos>=1) adapter.data[newOrderPos-1].name else null
                    TrendLog.d("tag_order","onInit: 当前的标签：${currentTag},上一个标签 $upTag}")
                    CoroutineScope(Dispatchers.Main).launch {
                        kotlin.runCatching {
                            RequestManager.getInstance().getApiService().postAdjustTag(TagChangePosBody(upTag,currentTag,AccountManager.getCurrentUserInfo().spaceId)).dataConvert()
                        }.onSuccess { res ->
                            if(res.isSuccess){
                               // Other screens are told about the new order only after the server
                               // accepts it. A rejected or failed request shows a toast, and the
                               // local order is not rolled back.
                               LiveEventBus.get().with("ON_UI_CHANGED").post()
                                showToast("顺序调整成功")
                            }else{
                                showErrorToast(res.exception)
                            }
                        }.onFailure {
                            TrendLog.d("tag_change","net is error")
                            showToast("网络开小差了，请重试")
                        }
                    }
                }
            }
        }
        // The drag helper is attached to the RecyclerView with id rv, found in this fragment's
        // view.
        ItemTouchHelper(callback).attachToRecyclerView(view?.findViewById<RecyclerView>(com.valtemex.melody.R.id.rv))
    }

    override fun isHeaderEnabled() = false

    override fun isFooterEnabled() = false

    /**
     * Each emission replaces the list through handleSuccess with false as the second argument. A
     * failed result, or a successful one with a null payload, shows a toast and goes to handleFail
     * instead.
     */
    override fun loadData() {
        viewModel =
            ViewModelProvider(this).get(SilentZoneViewModel::class.java)
        viewModel?.apply {
            secondaryPostTagList
                ?.observe(this@TagDelDialogListFragment) { result: WrapResult<PostTagListBean> ->
                    if (result.isSuccess && null != result.result) {
                        result.result?.let {
                            handleSuccess(it.list, false)
                        }
                    } else {
                        showErrorToast(result.exception)
                        handleFail(result.exception)
                    }
                }
        }
    }

    /**
     * The response does not come back here. It reaches the adapter through the observer registered
     * in loadData.
     */
    override fun refreshData() {
        super.refreshData()
        viewModel?.requestSecondaryPostTagList(spaceId)
    }

    /**
     * This lets the base class trigger refreshData on its own.
     */
    override fun shouldAutoRefresh() = true

    override fun getNoDataText(): CharSequence = StringManifest.toXmlString(R.string.there_is_no_tag)

    override fun createAdapter(): BaseQuickAdapter<PostTagBean, BaseQuickViewHolder> {
        val context = requireContext()
        val adapter = TagDelAdapter(context).apply {
            // position is the adapter index captured when the delete button was clicked. It is
            // used later to remove the row once the server confirms.
            onDeleteClick = { tagName, position ->
                if (currentTags?.contains(tagName) == true) {
                    showToast(StringManifest.toXmlString(R.string.current_tag_is_using))
                } else {
                    Log.e("keke_push", "createAdapter: change _ game")
                    ConfirmDialog().apply {
                        topicVisible = true
                        title = StringManifest.toXmlString(R.string.confirm_to_del_this_tag)
                        topicName = StringManifest.toXmlString(R.string.tag_will_be_remove_after_del)
                        onResult = {
                            if (it) {
                                CoroutineScope(Dispatchers.Main).launch {
                                    kotlin.runCatching {
                                        val body = SpaceIdTagBody(
                                            AccountManager.getCurrentUserInfo().spaceId,
                                            tagName
                                        )
                                        RequestManager.getInstance().getApiService().deleteTag(body)
                                            .dataConvert()
                                    }.onSuccess { res ->
                                        if (res.isSuccess) {
                                            // The row is removed locally instead of reloading the
                                            // list, and the empty state is shown when the last tag
                                            // goes. Because this sits in its own runCatching, a
                                            // failed removal still lets the KEY_ON_TAG_DEL event
                                            // below be posted.
                                            kotlin.runCatching {
                                                this@TagDelDialogListFragment.adapter.remove(position)
                                                if (this@TagDelDialogListFragment.adapter.data.isNullOrEmpty()) {
                                                    this@TagDelDialogListFragment.showEmpty()
                                                }
                                            }
                                            // Listeners receive the deleted tag's name.
                                            LiveEventBus.get()
                                                .with("KEY_ON_TAG_DEL")
                                                .postValue(tagName)
                                        } else {
                                            this@TagDelDialogListFragment.showErrorToast(res.exception)
                                        }
                                    }.onFailure {
                                        TrendLog.d("tag_change","net is error")
                                        this@TagDelDialogListFragment.showToast("网络开小差了，请重试")
                                    }
                                }
                            }
                        }
                    }.showNow(childFragmentManager, "")
                }
            }
            // The old name is passed to RenameTagDialog under "KEY_RENAME_TAG". onConfirm receives
            // the confirmed value as it.
            onRenameClick = { tagName, position ->
                if (currentTags?.contains(tagName) == true) {
                    showToast(StringManifest.toXmlString(R.string.current_tag_is_using_cannot_edit))
                } else {
                    RenameTagDialog().apply {
                        arguments = Bundle().apply {
                            putString("KEY_RENAME_TAG", tagName)
                        }
                        onConfirm = {
                            CoroutineScope(Dispatchers.Main).launch {
                                kotlin.runCatching {
                                    // The bean is built from the confirmed value, the old tag name
                                    // and the current account's spaceId.
                                    val bean = TagNameBean(
                                        it,
                                        tagName,
                                        AccountManager.getCurrentUserInfo().spaceId
                                    )
                                    RequestManager.getInstance().getApiService()
                                        .postTagName(bean).dataConvert()
                                }.onSuccess { res ->
                                    if (res.isSuccess) {
                                        // After a rename the whole list is fetched again instead
                                        // of being edited in place. The same bean is then
                                        // broadcast on KEY_TAG_CHANGED.
                                        this@TagDelDialogListFragment.refreshData()
                                        LiveEventBus.get().with("KEY_TAG_CHANGED").postValue(
                                            TagNameBean(
                                                it,
                                                tagName,
                                                AccountManager.getCurrentUserInfo().spaceId
                                            )
                                        )
                                        // Inside apply this dismisses the RenameTagDialog. It is
                                        // reached only on success, so after an error or network
                                        // failure the dialog stays open for another try.
                                        dismissAllowingStateLoss()
                                    } else {
                                        // The explicit this@ qualifier sends the toast through the
                                        // fragment rather than the dialog in whose apply scope
                                        // this code sits.
                                        this@TagDelDialogListFragment.showErrorToast(res.exception)
                                    }
                                }.onFailure {
                                    TrendLog.d("tag_change","net is error")
                                    this@TagDelDialogListFragment.showToast("网络开小差了，请重试")
                                }
                            }

                        }
                    }.showNow(childFragmentManager, "")
                }
            }
        }
        return adapter
    }

    override fun getPageName() = "TagDelDialogListFragment"

    /**
     * Defaults to a no-op.
     */
    var onDismissAction: () -> Unit = {}
}
