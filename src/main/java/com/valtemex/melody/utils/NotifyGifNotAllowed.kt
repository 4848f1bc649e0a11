/*
 * Shows a short toast with a hard-coded message through the application context.
 */
package com.valtemex.melody.utils

import android.widget.Toast
import com.valtemex.melody.MainApplication

fun notifyGifNotAllowed() {
  Toast.makeText(MainApplication.appContext, "非会员不允许上传GIF", Toast.LENGTH_SHORT).show()
}
