/*
 * Builds a WebData card for a page by rendering it in a WebView and then parsing the captured HTML
 * with Jsoup on an IO coroutine. handleWebCard starts the WebView load on the main thread and
 * hands the finished HTML to handleByJsoup. handleByJsoup fills in the url, origin, title, poster
 * image and icon. It then uploads the image through CommonWebCardHandler before calling back. If
 * the WebView fails, the callback gets false and an empty WebData.
 */
package com.valtemex.melody.utils.web.webcard

import android.net.Uri
import android.util.Log
import com.valtemex.melody.api.restapi.model.WebData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

object DouyinCardHandler : IWebCard {

    private fun handleByJsoup(url: String, html: String, type: String, callback: (Boolean, WebData) -> Unit){
        Log.i("html", html)
        val webData = WebData()
        webData.url = url
        val uri = Uri.parse(url)
        webData.shortUrl = uri.scheme + "://" + uri.host
        val doc: Document = Jsoup.parse(html)
        webData.title = doc.title()

        // Only img tags with class poster count, and if there are several, the last one wins.
        doc.getElementsByClass("poster").forEach {
            when (it.tagName()) {
                "img" -> {
                    webData.img = it.attr("src")
                }
            }
        }
        doc.getElementsByTag("link").forEach {
            // The first link whose rel contains "icon" sets the icon. A rel of "apple-touch-icon"
            // also matches, and all later links are skipped.
            if (webData.icon.isNullOrEmpty()){
                val rel = it.attr("rel")
                if (rel.contains("icon")){
                    webData.icon = CommonWebCardHandler.getUrlFromContent(webData.shortUrl?:"", it.attr("href"))
                }
            }
        }
        Log.i("webData", "$webData")

        // With no image there is nothing to upload, so success is reported at once.
        if (webData.img.isNullOrEmpty()) {
            callback.invoke(true, webData)
            return
        }

        // If the upload returns an empty result, the original src stays, but the upload's success
        // flag is still passed on.
        CommonWebCardHandler.uploadImageToOss(webData.img?:"") { success, result ->
            if (result.isNotEmpty()){
                webData.img = result
            }

            callback.invoke(success, webData)
        }
    }

    override fun handleWebCard(url: String, type: String, callback: (Boolean, WebData) -> Unit) {
        // The WebView must be created and driven on the main thread, and only the parsing moves to
        // IO.
        CoroutineScope(Dispatchers.Main).launch {
            WebViewHandler().handleByWebView(url) { html, finished ->
                if (finished) {
                    CoroutineScope(Dispatchers.IO).launch {
                        handleByJsoup(url, html, type, callback)
                    }
                } else {
                    callback.invoke(false, WebData())
                }
            }
        }
    }
}
