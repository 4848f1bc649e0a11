/*
 * Clears the sheet's loading state and dismisses the given dialog, allowing state loss so it works
 * after state is saved.
 */
package app.comment.input

import app.ui.dialog.ai.AiSendPermissionDialog
import com.valtemex.melody.utils.extension.hideLoading

/**
 * 隐藏加载中界面，并关闭拉起的dialog
 */
class HideLoadingDismissLambda(
    private val fragment: BaseSzoneBottomSheet,
    private val dialog: AiSendPermissionDialog
) : () -> Unit {

    override fun invoke() {
        fragment.hideLoading()
        dialog.dismissAllowingStateLoss()
    }

}
