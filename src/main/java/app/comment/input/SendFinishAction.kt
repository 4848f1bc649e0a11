/*
 * Callback that passes the dialog and its activity to handleAiSend, then finishes the sheet's AI
 * send.
 */
package app.comment.input

import app.ui.dialog.ai.AiSendPermissionDialog

internal class SendFinishAction(
    val sheet: BaseSzoneBottomSheet,
    val dialog: AiSendPermissionDialog
) : Function0<Unit> {

    override fun invoke() {
        sheet.handleAiSend(dialog, dialog.activity)
        sheet.finishAiSend()
    }
}
