/*
 * Clears the tags of all selected posts in the fragment's adapter through the repository, then
 * empties them on the local items, refreshes the list and leaves multi-select mode; loading is
 * shown before the call and hidden on either outcome.
 */
package com.valtemex.melody.ui.dorsaren

import com.valtemex.melody.R
import com.valtemex.melody.utils.extension.hideLoading
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showLoading
import com.valtemex.melody.utils.extension.showToast

class ClearSelectedTagsTask(private val fragment: SzonePostListFragment) {
    suspend operator fun invoke() {
        fragment.showLoading()
        val selected = fragment.adapter2.data.filter { it.selected }
        val result = runCatching {
            fragment.postRepository?.clearMultiItemTagsSync(
                fragment.spaceId,
                selected.map { it.postId }
            )
        }.getOrNull()
        // A null repository or a thrown exception leaves result null, which lands in the error
        // branch with a null exception.
        if (result?.isSuccess == true) {
            selected.forEach {
                it.richContentBody?.tag = ""
                it.richContentBody?.tags?.clear()
            }
            fragment.adapter2.notifyDataSetChanged()
            fragment.exitMultiMode()
            fragment.showToast(R.string.action_success)
        } else {
            fragment.showErrorToast(result?.exception)
        }
        fragment.hideLoading()
    }
}
