/*
 * Reads and clears the system clipboard through the application context, so callers need no
 * Context of their own.
 */
package com.valtemex.melody.utils.ui.detail

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import com.valtemex.melody.MainApplication

object ClipboardUtil {

    private fun clipboard(): ClipboardManager =
        MainApplication.getApplicationInstance()
            .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    /**
     * Text of the clipboard's first item, "" when the clipboard is empty.
     */
    @JvmStatic
    fun getClipboardContent(): String {
        val clip = clipboard().primaryClip ?: return ""
        if (clip.itemCount == 0) return ""
        // coerceToText turns a non-text item, such as a URI, into text. A null result also becomes
        // "".
        return clip.getItemAt(0).coerceToText(MainApplication.getApplicationInstance())?.toString() ?: ""
    }

    @JvmStatic
    fun clearClipboard() {
        val manager = clipboard()
        // clearPrimaryClip exists only from API 28 (P). Older versions overwrite the clip with an
        // empty plain-text one instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            manager.clearPrimaryClip()
        } else {
            manager.setPrimaryClip(ClipData.newPlainText("", ""))
        }
    }
}
