/*
 * Blanks, detaches and destroys a WebView, ignoring any exception the teardown throws.
 */
package com.valtemex.melody.utils.extension

import android.view.ViewGroup
import android.webkit.WebView

fun WebView.fullDestroy() {
    // A WebView with no parent is left untouched.
    if (parent == null) {
        return
    }
    kotlin.runCatching {
        loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        tag = null
        clearHistory()
        (parent as? ViewGroup)?.removeView(this)
        removeAllViews()
        destroy()
    }
}
