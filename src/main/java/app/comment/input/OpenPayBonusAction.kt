/*
 * Callback that opens the pay bonus page with the dialog's context and then finishes the sheet's
 * AI send.
 */
package app.comment.input

import app.ui.dialog.ai.AiSendPermissionDialog
import com.valtemex.melody.utils.router.Routers

/**
 * 打开充值奖励页面
 */
internal class OpenPayBonusAction(
    val dialog: AiSendPermissionDialog,
    val sheet: BaseSzoneBottomSheet,
) : Function0<Unit> {

    override fun invoke() {
        val context = dialog.requireContext()
        Routers.openPayBonusPage(context)
        sheet.finishAiSend()
    }
}
