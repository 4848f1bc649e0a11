/*
 * Starts the ad-for-send flow with the permission dialog and its activity, then refreshes the
 * sheet page.
 */
package app.comment.input

import app.ui.dialog.ai.AiSendPermissionDialog

/**
 * Fragment 相关操作 Lambda
 * 用于刷新页面
 */
class FragmentRefreshAction(
    private val fragment: BaseSzoneBottomSheet,
    private val dialog: AiSendPermissionDialog
) : () -> Unit {

    override fun invoke() {
        fragment.watchAdForSend(dialog, dialog.activity)
        fragment.refreshPage()
    }
}
