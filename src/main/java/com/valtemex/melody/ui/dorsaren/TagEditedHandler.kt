/*
 * Handles the tag dialog confirm for a post that already has tags. It dismisses the dialog, then,
 * in a coroutine tied to the fragment's view, either clears the post's tags on the server or
 * replaces them with the chosen list. The local bean changes only after a successful call, and
 * every path hides the loading indicator and closes the post operation dialog.
 */
package com.valtemex.melody.ui.dorsaren

import android.os.Handler
import android.os.Looper
import android.util.Log
import app.ui.dialog2.PostOperationDialog
import app.space.tagdel.TagSearchDialogFragment
import com.valtemex.melody.api.restapi.model.PostListBean
import com.valtemex.melody.utils.extension.hideLoading
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showLoading
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TagEditedHandler(
    private val dialog: TagSearchDialogFragment,
    private val fragment: SzonePostListFragment,
    private val bean: PostListBean.PostsBean,
    private val adapter: BaseQuickAdapter<*, *>,
    private val position: Int,
    private val postOperationDialog: PostOperationDialog
) : (List<String>?) -> Unit {
    override fun invoke(tags: List<String>?) {
        Log.e("keke", "initViews2: 选择了标签${tags}")
        dialog.dismissAllowingStateLoss()
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            fragment.showLoading()
            // An empty list or an empty first entry means removing all tags; for example, [""]
            // clears instead of saving a blank tag.
            if (tags.isNullOrEmpty() || tags[0].isNullOrEmpty()) {
                val wrapResult =
                    kotlin.runCatching {
                        fragment.getPostRepository()
                            ?.clearMultiItemTagsSync(
                                userId = fragment.getSpaceId(),
                                postIds = arrayListOf(bean.postId)
                            )
                    }.getOrNull()
                if (wrapResult?.isSuccess == true) {
                    bean.richContentBody?.tag = ""
                    bean.richContentBody?.tags?.clear()
                } else {
                    fragment.showErrorToast(wrapResult?.exception)
                }
                // The header count is added because position excludes header rows: position 2 with
                // one header redraws row 3. The row is redrawn even when the call failed.
                adapter.notifyItemChanged(position + (adapter as DetailSzonePostAdapter).headerLayoutCount)
                fragment.hideLoading()
                postOperationDialog.dismissAllowingStateLoss()
            } else {
                val wrapResult =
                    kotlin.runCatching {
                        fragment.getPostRepository()
                            ?.editNewTagSync(
                                roomId = fragment.getSpaceId(),
                                postId = bean.postId,
                                allTag = tags
                            )
                    }.getOrNull()
                if (wrapResult?.isSuccess == true) {
                    // Clearing before adding leaves exactly the chosen tags, with no duplicates
                    // from the old list.
                    bean.richContentBody.tags.clear()
                    tags.forEach { bean.richContentBody.tags.add(it) }
                    // The redraw is posted 300 ms later on the main looper, so it runs after the
                    // loading indicator is hidden and the dialog is dismissed below.
                    Handler(Looper.getMainLooper()).postDelayed({
                        adapter.notifyItemChanged(position + (adapter as DetailSzonePostAdapter).headerLayoutCount)
                    }, 300)
                    fragment.hideLoading()
                    postOperationDialog.dismissAllowingStateLoss()
                } else {
                    fragment.showErrorToast(wrapResult?.exception)
                    fragment.hideLoading()
                    postOperationDialog.dismissAllowingStateLoss()
                }
            }
        }
    }
}
