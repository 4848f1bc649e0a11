/*
 * Deletes every selected post on the server, then removes them from the adapter, lowers both of
 * the parent header's counts by the number deleted and leaves multi-select mode; any failure shows
 * an error toast, and loading is hidden afterwards either way.
 */
package com.valtemex.melody.ui.dorsaren

import app.comment.input.SzoneFragment
import com.valtemex.melody.R
import com.valtemex.melody.utils.extension.hideLoading
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showLoading
import com.valtemex.melody.utils.extension.showToast

class DeleteSelectedPostsTask(private val fragment: SzonePostListFragment) {
    suspend operator fun invoke() {
        fragment.showLoading()
        val selected = fragment.adapter2.data.filter { it.selected }
        val result = runCatching {
            fragment.postRepository?.deleteMultiItemSync(
                fragment.spaceId,
                selected.map { it.postId })
        }.getOrNull()
        if (result?.isSuccess == true) {
            // Removal reuses the same filtered items that were sent to the server, so with three
            // selected, both header counts drop by three.
            fragment.adapter2.data.removeAll(selected)
            fragment.adapter2.notifyDataSetChanged()
            (fragment.parentFragment as SzoneFragment).header?.reduceListNum(selected.size)
            (fragment.parentFragment as SzoneFragment).header?.reduceIdeaNum(selected.size)
            fragment.exitMultiMode()
            fragment.showToast(fragment.getString(R.string.delete_success))
        } else {
            fragment.showErrorToast(result?.exception)
        }
        fragment.hideLoading()
    }
}
