/*
 * Handles the long-press menu action that moves a post to the bottom of a space's list, or cancels
 * that state. The item's positionType picks the path. A post already at the bottom asks for
 * confirmation to cancel, and a pinned post only gets a toast. Otherwise, the user's bottom
 * privilege and the comment dialog's availability lead to an upsell dialog, a direct request, or a
 * confirm step before another post replaces the current bottom one. A successful request clears
 * other bottom flags, repositions the item and posts a refresh event.
 */
package com.valtemex.melody.ui.dorsaren

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.model.PostListBean
import com.valtemex.melody.api.restapi.requestbody.SpacePostIdBody
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import app.ui.dialog.VipBaseTipsDialog
import app.ui.dialog2.CenterConfirmDialog
import app.ui.dialog2.PostOperationDialog
import app.comment.input.SzoneMeFragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PostLongClickAction(
    private val adapter: BaseQuickAdapter<*, *>?,
    private val position: Int,
    private val fragment: SzonePostListFragment,
    private val dialog: PostOperationDialog
) : () -> Unit {

    override fun invoke() {
        val itemData = (adapter as DetailSzonePostAdapter).data[position]
        when (itemData.positionType) {
            2 -> {
                //点击动态已经置底，取消置底

                val dialog = CenterConfirmDialog()
                dialog.title = (StringManifest.toXmlString(R.string.confirm_to_cancel_bottom))
                dialog.subtitle = (StringManifest.toXmlString(R.string.confirm_to_cancel_bottom_sub_title))
                // PostConfirmCallback receives this new confirm dialog, not the operation menu
                // held by the field.
                dialog.resultCallback = (PostConfirmCallback(fragment, itemData, dialog))
                dialog.showNow(fragment.childFragmentManager, "")
                // this.dialog is the operation menu from the constructor, because the local dialog
                // above shadows the name inside this branch.
                this.dialog.dismissAllowingStateLoss()
            }
            1 -> {//被置顶啦

                fragment.showToast(StringManifest.toXmlString(R.string.now_top_bottom_is_unreachable))
            }

            else -> {
                // 先判断是否有 置底功能啊
                //1.不能置底，就提升一下vip
                val privileges = AccountManager.getCurrentUserInfo().privileges
                // A null privileges object counts as false, so the user sees the upsell dialog.
                if (privileges?.bottom != true) {
                    //说明没有 "置底"特权 ，
                    //弹窗提升

                    val dialog = VipBaseTipsDialog()
                    dialog.title = (StringManifest.toXmlString(R.string.member_privilege_rights))
                    val spe =
                        SpannableString(StringManifest.toXmlString(R.string.member_vip_function_can_open_privilege))
                    // Colours the characters at index 2 to 5, so the resource text must be at
                    // least 6 characters long or setSpan throws.
                    spe.setSpan(
                        ForegroundColorSpan(
                            fragment.resources.getColor(R.color.red_dot_ff4b87)
                        ),
                        2,
                        6,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    dialog.subTitle = (spe)
                    dialog.confirmText = (StringManifest.toXmlString(R.string.check_member_privilege))
                    dialog.confirmAction = (OpenMemberPageAction(fragment, dialog))
                    dialog.showNow(fragment.childFragmentManager, "")
                } else {
                    //有置底特权，检查空间是否可以置底，

                    val commentDialog = fragment.findCommentDialogAction(fragment)
                    // If the comment dialog found is not a SzoneMeFragment, no request or dialog
                    // follows, and only the operation menu is dismissed below.
                    if (commentDialog is SzoneMeFragment) {
                        if (commentDialog.isBottomAvailable()) {

                            // The request runs in the view lifecycle scope, so it is cancelled if
                            // the fragment's view is destroyed first.
                            val coroutine = fragment.viewLifecycleOwner.lifecycleScope
                            coroutine.launch {
                                setBottomPost(fragment, adapter, itemData, position)
                            }
                        } else {
                            //空间置底了，
                            dialog.dismissAllowingStateLoss()
                            val sureDialog = CenterConfirmDialog()
                            sureDialog.title = (StringManifest.toXmlString(R.string.confirm_to_cancel_bottom))
                            sureDialog.subtitle = (StringManifest.toXmlString(R.string.confirm_to_make_another_bottom))
                            sureDialog.subtitleVisible = (true)
                            // Declining only closes the confirm dialog, while accepting runs the
                            // same request as the direct path.
                            sureDialog.resultCallback = { result ->
                                if (result) {
                                    val coroutine = fragment.viewLifecycleOwner.lifecycleScope
                                    coroutine.launch {
                                        setBottomPost(fragment, adapter, itemData, position)
                                    }
                                }
                                sureDialog.dismissAllowingStateLoss()
                            }
                            sureDialog.showNow(fragment.childFragmentManager, "")
                        }
                    }
                }
                // Runs after every path of this branch, whatever dialog was shown above.
                dialog.dismissAllowingStateLoss()
            }
        }
    }


    /**
     * Launched from lifecycleScope, whose main dispatcher lets it update the adapter and show
     * toasts after the network call.
     */
    private suspend fun setBottomPost(
        fragment: SzonePostListFragment,
        adapter: BaseQuickAdapter<*, *>,
        itemData: PostListBean.PostsBean,
        position: Int
    ) {
        // Any exception from the call or the conversion becomes null, which the trailing elvis
        // turns into the network error toast.
        runCatching {
            val pair2Result = RequestManager.getInstance().apiService
                .setBottomPost(
                    SpacePostIdBody(
                        fragment.spaceId, itemData.postId
                            .toLong()
                    )
                )
                .dataConvert()
            pair2Result
        }.getOrNull()
            ?.run {
                if (isSuccess) {

                    fragment.showToast(StringManifest.toXmlString(R.string.make_bottom_success))
                    // Earlier bottom flags are cleared first, so after success only this item in
                    // the loaded list has positionType 2.
                    for (item in (adapter as DetailSzonePostAdapter).data) {
                        if (item.positionType == 2) {
                            item.positionType = 0
                        }
                    }
                    itemData.positionType = 2

                    //do置底操作
                    if (SzonePostListFragment.isHasNextPageFor(fragment)) {
                        //不是最后一页，直接移除
                        Log.e("chuli", "onItemLongClick:首先将这条数据remove掉")
                        adapter.remove(position)
                    } else {
                        //最后一页，移到末尾
                        Log.e("chuli", "onItemLongClick: 然后将这条数据add进去")
                        // Example: with five items and position 1, size is 5 and removeAt(1)
                        // leaves four. add(4, item) then puts the item last, and the move from 1
                        // to 4 is notified before a full refresh.
                        val datas = (adapter as DetailSzonePostAdapter).data
                        val size = datas?.size ?: 0
                        if (size >= 0) {
                            datas.removeAt(position)
                            val lastIdx = size - 1
                            datas.add(lastIdx, itemData)
                            adapter.notifyItemMoved(position, lastIdx)
                            adapter.notifyDataSetChanged()
                        }
                    }
                    // Posted after either list change, but not when the request fails.
                    LiveEventBus.get().with("refresh_home_data").post()

                } else {
                    // A failed result shows its exception as an error toast and leaves the list
                    // unchanged.
                    fragment.showErrorToast(exception)
                }
            } ?: fragment.showToast(StringManifest.toXmlString(R.string.net_error))
    }
}
