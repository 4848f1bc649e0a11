/*
 * Builds a link-preview card from a page that is rendered first: WebViewHandler returns the HTML,
 * then Jsoup fills a WebData with the title, icon and image from the document head. A failed
 * render reports false with an empty WebData. When an image is found, it is re-hosted through
 * CommonWebCardHandler.uploadImageToOss, and that upload's outcome is what the caller receives.
 */
package com.valtemex.melody.utils.web.webcard

import android.net.Uri
import android.util.Log
import com.valtemex.melody.api.restapi.model.WebData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jsoup.Jsoup

object BlibliCardHandler : IWebCard {
    override fun handleWebCard(url: String, type: String, callback: (Boolean, WebData) -> Unit) {
        // The WebView step starts on the main dispatcher; its callback supplies the rendered HTML
        // and a success flag.
        CoroutineScope(Dispatchers.Main).launch {
            WebViewHandler().handleByWebView(url) { content, isSuccess ->
                Log.i("TAG", "parse web isSuccess:$isSuccess")
                if (!isSuccess) {
                    callback(false, WebData())
                } else {
                    // Parsing moves to the IO dispatcher, so a result without an image reaches the
                    // caller on a background thread.
                    CoroutineScope(Dispatchers.IO).launch {
                        handleByJsoup(url, content, type, callback)
                    }
                }
            }
        }
    }

    fun handleByJsoup(url: String, content: String, type: String, callback: (Boolean, WebData) -> Unit) {
        Log.i("html", content)
        val mainDatas = WebData()
        mainDatas.url = url
        val uri = Uri.parse(url)
        val shortUrl = uri.scheme + "://" + uri.host
        mainDatas.shortUrl = shortUrl
        handleTypeNormal(content, mainDatas, callback)
    }

    private fun handleTypeNormal(content: String, mainDatas: WebData, callback: (Boolean, WebData) -> Unit) {
        val doc = Jsoup.parse(content)
        val titles = doc.head().select("title")
        for (title in titles) {
            mainDatas.title = title.text()
        }
        val links = doc.head().select("link")

        // This is a substring match, so "shortcut icon" or "apple-touch-icon" also qualify; the
        // first matching link is used.
        val linkItem = links.firstOrNull {
            val rel = it.attr("rel")
            rel.contains("icon")
        }
        // A root-relative href is prefixed with the short URL; "//" links get a scheme.
        mainDatas.icon = getUrlFromContent(mainDatas.shortUrl ?: "", linkItem?.attr("href") ?: "")
        val metas = doc.head().select("meta")
        val imageMeta = metas.firstOrNull { it.attr("property").contains("image") }
        // The host passed is empty, so a root-relative image such as "/a.png" stays "/a.png".
        mainDatas.img = getUrlFromContent("", imageMeta?.attr("content") ?: "")

        // Without an image the parsed card is returned directly; otherwise the caller receives the
        // upload result.
        if (mainDatas.img.isNullOrEmpty()) {
            callback(true, mainDatas)
            return
        }
        CommonWebCardHandler.uploadImageToOss(mainDatas.img ?: "") { uploadSuccess, ossUrl ->
            if (ossUrl.isNotEmpty()) {
                mainDatas.img = ossUrl
            }
            callback(uploadSuccess, mainDatas)
        }
    }

    fun getUrlFromContent(host: String, content: String): String {
        return if (content.startsWith("//")) {
            "http:$content"
        } else if (content.startsWith("/")) {
            host + content
        } else {
            content
        }
    }
}
