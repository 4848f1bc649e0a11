/*
 * Closes the scope dialog and sends a scope update for the post only when the choice differs from
 * topDay.
 */
package com.valtemex.melody.ui.dorsaren

import app.share.space.PrivacyScopeDialog

class TopDurationSelected(
    private val dialog: PrivacyScopeDialog,
    private val topDay: Int,
    private val self: SzonePostListFragment,
    private val postId: Long,
) : (Int) -> Unit {

    override fun invoke(selected: Int) {
        dialog.dismissAllowingStateLoss()
        // For example, with topDay 3 and selected 3, nothing is sent.
        if (topDay != selected) {
            SzonePostListFragment.updateVisibleScopeFor(self, selected, postId)
        }
    }
}
