/*
 * Routes to the pay bonus page using the permission dialog's context, and afterwards reloads the
 * sheet's page.
 */
package app.comment.input

import app.ui.dialog.ai.AiSendPermissionDialog
import com.valtemex.melody.utils.router.Routers

/**
 * 打开支付奖励页面 Lambda
 * 用于打开支付奖励页面并刷新当前页面
 */
class OpenPayBonusPageFromPanelAction(
    private val fragment: AiSendPermissionDialog,
    private val sheet: BaseSzoneBottomSheet
) : () -> Unit {

    override fun invoke() {
        val context = fragment.requireContext()
        Routers.openPayBonusPage(context)
        sheet.refreshPage()
    }
}
