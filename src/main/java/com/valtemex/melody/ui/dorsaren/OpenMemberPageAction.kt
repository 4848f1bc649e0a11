/*
 * Opens the member page from the fragment's context, then dismisses the tips dialog, allowing
 * state loss.
 */
package com.valtemex.melody.ui.dorsaren

import app.ui.dialog.VipBaseTipsDialog
import com.valtemex.melody.utils.router.Routers

class OpenMemberPageAction(
    private val fragment: SzonePostListFragment,
    private val dialog: VipBaseTipsDialog
) : () -> Unit {
    override fun invoke() {

        Routers.toMemberPage(fragment.requireContext(), 5)
        dialog.dismissAllowingStateLoss()
    }
}
