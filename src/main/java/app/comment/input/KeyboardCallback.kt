/*
 * Callback that dismisses the share options dialog, allowing state loss, and then opens the
 * fragment's post dialog.
 */
package app.comment.input

import app.share.space.ShareOptionDialog

internal class KeyboardCallback(
    private val dialog: ShareOptionDialog,
    private val fragment: SzoneFragment
) : () -> Unit {
    override fun invoke() {
        dialog.dismissAllowingStateLoss()
        fragment.showPostDialog()
    }
}
