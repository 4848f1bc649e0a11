/*
 * Handles a choice in the post operation dialog by branching on the clicked item's positionType:
 * type 1 dismisses the dialog and calls confirmCancelTopData, type 2 only shows a toast and leaves
 * the dialog open, and any other value dismisses the dialog and calls makeTopData.
 */
package com.valtemex.melody.ui.dorsaren

import app.comment.input.SzoneMeFragment
import app.ui.dialog2.PostOperationDialog
import com.valtemex.melody.R
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter

class ItemClickAction(
    private val adapter: BaseQuickAdapter<*, *>,
    private val position: Int,
    private val dialog: PostOperationDialog,
    private val fragment: SzonePostListFragment
) : () -> Unit {
    override fun invoke() {
        val data = (adapter as DetailSzonePostAdapter).data[position]
        when (data.positionType) {
            1 -> {
                dialog.dismissAllowingStateLoss()
                fragment.confirmCancelTopData(data)
            }
            2 -> {
                fragment.showToast(StringManifest.toXmlString(R.string.now_bottom_to_top_is_unreachable))
            }
            else -> {
                dialog.dismissAllowingStateLoss()
                val pageFragment = fragment.getCommentOrIdeaFragment(fragment)
                val flag =
                    if (pageFragment is SzoneMeFragment) pageFragment.getCurrent() else 0
                fragment.makeTopData(data, flag)
            }
        }
    }
}
