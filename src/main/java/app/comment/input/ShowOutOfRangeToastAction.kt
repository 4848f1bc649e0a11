/*
 * Shows a toast through the permission dialog, using the ad_rang_out string resolved by the
 * dialog's getString.
 */
package app.comment.input

import app.ui.dialog.ai.AiSendPermissionDialog
import com.pelroza.space.R
import com.valtemex.melody.utils.extension.showToast

/**
 * 显示提示 Lambda
 * 用于显示 "超出范围" Toast
 */
class ShowOutOfRangeToastAction(private val fragment: AiSendPermissionDialog) : () -> Unit {

    override fun invoke() {
        fragment.showToast(fragment.getString(R.string.ad_rang_out))
    }
}
