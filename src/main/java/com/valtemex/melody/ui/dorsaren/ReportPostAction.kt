/*
 * Opens the report screen for the post at a list position, passing its post id as target, type 3
 * and the fragment's space id.
 */
package com.valtemex.melody.ui.dorsaren

import com.valtemex.melody.api.restapi.model.PostListBean
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter

class ReportPostAction(
    private val adapter: BaseQuickAdapter<*, *>,
    private val position: Int,
    private val fragment: SzonePostListFragment
) : () -> Unit {
    override fun invoke() {
        // Position indexes adapter data directly, with no header offset.
        val bean = (adapter as DetailSzonePostAdapter).data[position] as PostListBean.PostsBean
        val context = fragment.requireContext()
        //举报回复,咱们用的是帖子的id
        Routers.toReportActivity(
            context = context,
            type = 3,
            targetId = bean.postId,
            spaceId = fragment.getSpaceId()
        )
    }
}
