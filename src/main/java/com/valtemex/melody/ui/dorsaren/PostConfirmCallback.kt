/*
 * Handles the answer of a center confirm dialog: on confirm it asks the admin view model to run
 * cancelDataBottom for this post in the fragment's space, and in both cases it dismisses the
 * dialog.
 */
package com.valtemex.melody.ui.dorsaren

import app.admin.AdminViewModel
import app.ui.dialog2.CenterConfirmDialog
import com.valtemex.melody.api.restapi.model.PostListBean

class PostConfirmCallback(
    private val fragment: SzonePostListFragment,
    private val data: PostListBean.PostsBean,
    private val dialog: CenterConfirmDialog
) : (Boolean) -> Unit {
    override fun invoke(confirm: Boolean) {
        if (confirm) {
            val viewModel: AdminViewModel = fragment.getPostActionViewModel()
            val spaceId = fragment.spaceId
            viewModel.cancelDataBottom(spaceId, data.postId.toLong())
            dialog.dismissAllowingStateLoss()
        } else {
            dialog.dismissAllowingStateLoss()
        }
    }
}
