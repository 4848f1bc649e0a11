/*
 * Replaces the tags of every selected post in the fragment's list with the given tags, using one
 * repository call for all selected post ids. A null tag list returns at once, before any loading
 * is shown; otherwise loading is hidden at the end on both success and failure.
 */
package com.valtemex.melody.ui.dorsaren

import com.valtemex.melody.R
import com.valtemex.melody.utils.extension.hideLoading
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showLoading
import com.valtemex.melody.utils.extension.showToast

//批量添加标签
suspend fun addMultiTagsCoroutine(
    tags: List<String>?, fragment: SzonePostListFragment
) {
    if (tags == null) {
        return
    }
    fragment.showLoading()
    val adapter = (fragment.getAdapter2())
    val selectedData = adapter.data.filter { it.selected }
    val wrapResult =
        kotlin.runCatching {
            fragment.getPostRepository()
                ?.addTagToMultiItemSync(
                    userId = fragment.getSpaceId(),
                    tagValues = selectedData.map { it.postId },
                    tags = tags
                )
        }.getOrNull()
    if (wrapResult?.isSuccess == true) {
        selectedData.forEach {
            // Clearing and then adding means each selected post ends with exactly the passed list,
            // not a merge with its old tags.
            it.richContentBody?.tags?.clear()
            tags.forEach { tag -> it.richContentBody?.tags?.add(tag) }
        }
        fragment.getAdapter2().notifyDataSetChanged()
        fragment.exitMultiMode()
        fragment.showToast(R.string.action_success)
    } else {
        fragment.showErrorToast(wrapResult?.exception)
    }

    fragment.hideLoading()
}
