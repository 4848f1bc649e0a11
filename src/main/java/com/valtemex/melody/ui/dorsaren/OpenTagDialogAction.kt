/*
 * Opens the tag search dialog for the post at a list position and picks one of two flows. A post
 * with no tags gets a dialog whose confirm goes to TagPickedHandler. A post with tags gets a
 * dialog pre-filled with those tags and TagEditedHandler as listener. Each handler receives the
 * dialog so it can dismiss it, plus the post operation dialog to close afterwards.
 */
package com.valtemex.melody.ui.dorsaren

import android.os.Bundle
import app.ui.dialog2.PostOperationDialog
import app.space.tagdel.TagSearchDialogFragment
import com.valtemex.melody.api.restapi.model.PostListBean
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter

class OpenTagDialogAction(
    private val adapter: BaseQuickAdapter<*, *>,
    private val position: Int,
    private val fragment: SzonePostListFragment,
    private val postOperationDialog: PostOperationDialog
) : () -> Unit {
    override fun invoke() {  //打开标签输入框
        // The adapter must be a DetailSzonePostAdapter, and position indexes its data directly,
        // without the header offset that the handlers add when redrawing.
        val bean = (adapter as DetailSzonePostAdapter).data[position] as PostListBean.PostsBean
        if (bean.richContentBody?.tags.isNullOrEmpty()) {
            TagSearchDialogFragment().apply {
                arguments = Bundle()
                arguments?.putLong("key_space_id", fragment.getSpaceId())
                confirmListener = (
                    TagPickedHandler(
                        dialog = this,
                        fragment = fragment,
                        postOperationDialog = postOperationDialog,
                        bean = bean,
                        adapter = adapter,
                        position = position
                    )
                )
                this.showNow(fragment.childFragmentManager, "")
            }
        } else {
            TagSearchDialogFragment().apply {
                arguments = Bundle()
                arguments?.putLong("key_space_id", fragment.getSpaceId())
                initialTags = bean.richContentBody.tags
                confirmListener = (
                    TagEditedHandler(
                        this,
                        fragment,
                        bean,
                        adapter,
                        position,
                        postOperationDialog
                    )
                )
                this.showNow(fragment.childFragmentManager, "")
            }
        }
    }
}
