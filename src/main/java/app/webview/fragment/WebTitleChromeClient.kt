/*
 * Chrome client that the base web fragment installs. Its title callback only passes through to the
 * default handling.
 */
package app.webview.fragment

import android.webkit.WebChromeClient
import android.webkit.WebView

class WebTitleChromeClient : WebChromeClient() {

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
    }

}
