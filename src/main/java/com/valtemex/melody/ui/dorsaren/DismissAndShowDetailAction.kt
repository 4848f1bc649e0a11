/*
 * Closes the optional operation dialog, then asks the parent bottom sheet to re-edit the stored
 * post. If the parent is not a BaseSzoneBottomSheet, the cast throws.
 */
package com.valtemex.melody.ui.dorsaren

import com.valtemex.melody.api.restapi.model.PostListBean
import app.ui.dialog2.PostOperationDialog
import app.comment.input.BaseSzoneBottomSheet

class DismissAndShowDetailAction(
    private val dialog: PostOperationDialog?,
    private val fragment: SzonePostListFragment,
    private val itemData: PostListBean.PostsBean
) : () -> Unit {

    override fun invoke() {
        dialog?.dismissAllowingStateLoss()
        (fragment.parentFragment as BaseSzoneBottomSheet).reeditPost(itemData)
    }
}
