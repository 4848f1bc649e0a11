/*
 * Turns clipboard text made of "shulan" followed by at least five digits into an in-app link, then
 * routes it from the topmost activity.
 */
package com.valtemex.melody.utils.ui.clipboard

import android.net.Uri
import app.scheme.SchemeRouter
import com.valtemex.melody.utils.manager.ActivityStackManager

class AnonymityClipAction : ClipAction {
    /**
     * ClipboardActionUtil uses Pattern.matches, so the whole text must match: "shulan12345"
     * passes, but "shulan1234" does not.
     */
    override val pattern: String
        get() = "shulan\\d{5,}"

    override fun handle(clipboardContent: String) {
        // With no foreground activity, handle returns silently, and the caller still clears the
        // clipboard.
        val activity = ActivityStackManager.getTopActivity() ?: return

        val uri = Uri.parse("sloth://app.example/app/h5?url=https%3A%2F%2Fweb.example%2Fbbx%2Fanonymous%3FcurrTabbarIdx%3D1%26currQuestionTabIdx%3D3%26popupType%3Dbind%26questionCode%3D${clipboardContent}%26isFullScreen=true")

        SchemeRouter.handleScheme(activity, data = uri, source = "")
    }
}
