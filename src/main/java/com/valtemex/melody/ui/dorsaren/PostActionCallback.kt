/*
 * A no-argument callback that, when invoked, disables in the fragment's space the post found at
 * the stored position of the adapter's data.
 */
package com.valtemex.melody.ui.dorsaren

import com.valtemex.melody.api.restapi.model.PostListBean
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter

class PostActionCallback(
    private val adapter: BaseQuickAdapter<*, *>,
    private val position: Int,
    private val fragment: SzonePostListFragment
) : () -> Unit {

    override fun invoke() {
        // The item is looked up at call time, so the position must still be valid in the adapter's
        // data when the callback runs.
        val item = (adapter as DetailSzonePostAdapter).data[position] as PostListBean.PostsBean
        SzonePostListFragment.getPostActionViewModelOf(fragment).disablePost(fragment.spaceId, item.postId)
    }

}
