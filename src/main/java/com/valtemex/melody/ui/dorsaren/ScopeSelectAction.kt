/*
 * Opens the visibility-scope dialog for the post at position, passing its current visibleScope and
 * postId, then dismisses the operation dialog; the adapter must be a DetailSzonePostAdapter
 * holding a PostsBean there.
 */
package com.valtemex.melody.ui.dorsaren

import app.ui.dialog2.PostOperationDialog
import com.valtemex.melody.api.restapi.model.PostListBean
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter

class ScopeSelectAction(
    private val adapter: BaseQuickAdapter<*, *>,
    private val position: Int,
    private val fragment: SzonePostListFragment,
    private val dialog: PostOperationDialog
) : () -> Unit {
    override fun invoke() {
        val bean = (adapter as DetailSzonePostAdapter).data[position] as PostListBean.PostsBean
        val visibilityScope = bean.richContentBody.visibleScope
        SzonePostListFragment.showVisibleScopeDialogFor(fragment, visibilityScope, bean.postId)
        this.dialog.dismissAllowingStateLoss()
    }
}
