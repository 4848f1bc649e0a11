/*
 * Stores one cookie string for a URL in the shared WebView cookie store after dropping all session
 * cookies, then flushes it to disk.
 */
package com.valtemex.melody.utils.web_url

import android.webkit.CookieManager

object CookieHelper {
    fun setCookie(url: String, cookieStr: String) {
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeSessionCookies(null)
        cookieManager.setAcceptCookie(true)
        cookieManager.setCookie(url, cookieStr)
        cookieManager.flush()
    }
}
