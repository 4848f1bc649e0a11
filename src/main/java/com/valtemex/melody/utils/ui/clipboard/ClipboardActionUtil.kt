/*
 * Checks clipboard text against each registered action in list order and runs the first one whose
 * pattern matches the whole text, then clears the clipboard.
 */
package com.valtemex.melody.utils.ui.clipboard

import com.valtemex.melody.utils.ui.detail.ClipboardUtil
import java.util.regex.Pattern

object ClipboardActionUtil {

    /**
     * 注册了的剪切板行为
     */
    private val registerActions: ArrayList<ClipAction> = arrayListOf(
        AnonymityClipAction(),
    )

    fun onPageEnterClipboardHasContent(clipboardContent: String) {
        for (action in registerActions) {
            // The break means only the first match runs, and the clipboard is cleared only when
            // some action matched.
            if (Pattern.matches(action.pattern, clipboardContent)) {
                action.handle(clipboardContent)
                ClipboardUtil.clearClipboard()
                break
            }
        }
    }
}
