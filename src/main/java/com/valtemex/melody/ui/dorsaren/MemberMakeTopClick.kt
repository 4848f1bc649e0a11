/*
 * Logs the click, closes the top dialog, then asks the fragment's post action view model to pin
 * the stored post in the fragment's space.
 */
package com.valtemex.melody.ui.dorsaren

import com.valtemex.melody.api.restapi.model.PostListBean
import com.valtemex.melody.utils.log.TrendLog
import app.ui.dialog2.TopMakerDialog

class MemberMakeTopClick(
    private val dialog: TopMakerDialog,
    private val self: SzonePostListFragment,
    private val itemData: PostListBean.PostsBean
) : () -> Unit {

    override fun invoke() {
        TrendLog.e("make_top", "onMemberMakeTopClick: 点击了第一个置顶")
        dialog.dismissAllowingStateLoss()
        // If no view model is found, nothing is sent. The literal 1 is passed as the third
        // argument.
        SzonePostListFragment.getPostActionViewModelOf(self)?.makeDataTop(
            self.spaceId,
            itemData.postId.toLong(), 1
        )
    }
}
