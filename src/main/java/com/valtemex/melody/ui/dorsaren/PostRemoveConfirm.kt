/*
 * Forwards a delete confirmation answer, including false, with the adapter and position to
 * SzonePostListFragment.confirmDeletePostFor.
 */
package com.valtemex.melody.ui.dorsaren

import com.valtemex.melody.weiget.adapter.BaseQuickAdapter

class PostRemoveConfirm(
    private val fragment: SzonePostListFragment,
    private val adapter: BaseQuickAdapter<*, *>,
    private val position: Int,
) : (Boolean) -> Unit {

    override fun invoke(confirmed: Boolean) {
        SzonePostListFragment.confirmDeletePostFor(fragment, confirmed, adapter as DetailSzonePostAdapter, position)
    }
}
