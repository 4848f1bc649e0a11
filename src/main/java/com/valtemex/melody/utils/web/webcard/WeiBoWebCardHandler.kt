/*
 * Builds a link-preview WebData for a page by rendering it in a WebView on the main thread, then
 * parsing the rendered HTML with Jsoup on an IO coroutine. handleWebCard drives the flow, and
 * handleByJsoup fills in the title, image and icon. If an image was found, handleByJsoup passes it
 * to CommonWebCardHandler.uploadImageToOss before calling the callback; a failed render reports
 * false with an empty WebData.
 */
package com.valtemex.melody.utils.web.webcard

import android.net.Uri
import android.util.Log

import com.valtemex.melody.api.restapi.model.WebData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.jsoup.Jsoup

object WeiBoWebCardHandler : IWebCard{

    private fun handleByJsoup(
        url: String,
        html: String,
        type: String,
        callback: (status: Boolean, data: WebData) -> Unit
    ) {
        Log.i("html", html)
        val data = WebData()
        data.url = url
        val sUrl = Uri.parse(url)
        data.shortUrl = "${sUrl.scheme}://${sUrl.host}"

        val doc = Jsoup.parse(html)

        val titleEle = doc.getElementsByClass("weibo-text")
        val title = StringBuilder()
        // The texts of all "weibo-text" elements are joined with no separator between them.
        for (k in titleEle) {
            if (!k.text().isNullOrEmpty()) {
                title.append(k.text())
            }
        }
        data.title = title.toString()

        val imgEle = doc.getElementsByClass("m-img-box")
        for (k in imgEle) {
            if (k.tagName() == "div") {
                val childNodes = k.childNodes()
                // Each child with a non-empty src overwrites data.img, so the last one across all
                // boxes wins.
                for (cn in childNodes) {
                    val src = cn.attr("src")
                    if (!src.isNullOrEmpty()) {
                        data.img = src
                    }
                }
            }
        }

        val linkNodes = doc.getElementsByTag("link")
        for (ln in linkNodes) {
            // Only the first link whose rel contains "icon" is used, because later ones are
            // skipped once icon is set.
            if (data.icon.isNullOrEmpty()) {
                val rel = ln.attr("rel")
                if (rel.contains("icon")) {
                    val href = ln.attr("href")
                    data.icon =
                        CommonWebCardHandler.getUrlFromContent(data.shortUrl ?: "", href)
                }
            }
        }
        // With no image, the upload is skipped and the result is reported as a success.
        if (data.img.isNullOrEmpty()) {
            callback(true, data)
            return
        }
        CommonWebCardHandler.uploadImageToOss(data.img ?: "") { status, url ->
            if (url.isNotEmpty()) {
                data.img = url
            }
            callback(status, data)
        }
    }

    override fun handleWebCard(
        url: String,
        type: String,
        callback: (status: Boolean, data: WebData) -> Unit
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            WebViewHandler().handleByWebView(url) { html, status ->
                if (!status) {
                    callback(false, WebData())
                } else {
                    // Parsing and the upload run off the main thread, on an IO coroutine.
                    CoroutineScope(Dispatchers.IO).launch {
                        handleByJsoup(url, html, type, callback)
                    }
                }
            }
        }
    }

}
