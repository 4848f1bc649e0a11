/*
 * Shows a short toast on the top activity, or with the application context when the stack has no
 * activity.
 */
package com.valtemex.melody.utils

import android.widget.Toast
import com.valtemex.melody.MainApplication
import com.valtemex.melody.utils.manager.ActivityStackManager

/**
 * 在当前界面上弹出提示，没有界面时用应用上下文
 */
object LoadingLayoutController {

    fun showToast(message: String) {
        val context = ActivityStackManager.getTopActivity() ?: MainApplication.getInstance()
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
