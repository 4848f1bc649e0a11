/*
 * Replaces a post's tags through the post repository and refreshes its list row. run() shows
 * loading and sends the tags for this single post. On success it overwrites the bean's local tag
 * list and schedules a row refresh; otherwise it shows an error toast. Loading is hidden and the
 * dialog dismissed either way.
 */
package com.valtemex.melody.ui.dorsaren

import android.os.Handler
import android.os.Looper
import app.ui.dialog2.PostOperationDialog
import com.valtemex.melody.api.restapi.model.PostListBean
import com.valtemex.melody.utils.extension.hideLoading
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showLoading
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter

class AddTagsCoroutine(
    private val tags: List<String>?,
    private val fragment: SzonePostListFragment,
    private val bean: PostListBean.PostsBean,
    private val dialog: PostOperationDialog,
    private val adapter: BaseQuickAdapter<*, *>,
    private val position: Int
) {
    suspend fun run() {
        // A null or empty list, or a null or empty first tag, returns before loading is shown, so
        // the dialog stays open.
        if (tags == null) return

        if (tags.isEmpty()) return

        if (tags[0].isNullOrEmpty()) {
            return
        }

        fragment.showLoading()

        // A thrown exception or a null repository both give null here, which leads to the error
        // branch with a null exception.
        val result = runCatching {
            val opResult = fragment.getPostRepository()?.addTagToMultiItemSync(
                fragment.spaceId,
                mutableListOf(bean.postId),
                tags!!
            )
            opResult
        }.getOrNull()

        if (result?.isSuccess == true) {
            bean.richContentBody?.tags?.clear()
            for (tag in tags) {
                bean.richContentBody?.tags?.add(tag)
            }

            Handler(Looper.getMainLooper()).postDelayed({
                adapter.notifyAdjustedItemChanged(position)
            }, 300)

        } else {
            fragment.showErrorToast(result?.exception)
        }

        fragment.hideLoading()
        dialog.dismissAllowingStateLoss()
    }

    private fun BaseQuickAdapter<*, *>.notifyAdjustedItemChanged(position: Int) {
        // The data index is shifted past header rows: position 2 with one header refreshes adapter
        // item 3.
        notifyItemChanged(position + (this as DetailSzonePostAdapter).headerLayoutCount)
    }

}
