/*
 * Refreshes the sheet's page when invoked, and does nothing else.
 */
package app.comment.input

/**
 * 刷新页面 Lambda
 * 用于刷新页面
 */
class ReloadPanelAction(
    private val sheet: BaseSzoneBottomSheet
) : () -> Unit {

    override fun invoke() {
        sheet.refreshPage()
    }
}
