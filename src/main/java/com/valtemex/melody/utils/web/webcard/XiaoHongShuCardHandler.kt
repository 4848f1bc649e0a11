/*
 * Builds a link-preview WebData for a page by loading it in a WebView and parsing the returned
 * HTML with Jsoup. handleWebCard starts on the main dispatcher, then passes the HTML to
 * handleByJsoup on the IO dispatcher. handleByJsoup fills url and a scheme-plus-host shortUrl,
 * which later resolves relative image and icon paths. It picks the video path if any
 * "video-container" element exists, otherwise the normal path, and each path ends by calling the
 * callback once.
 */
package com.valtemex.melody.utils.web.webcard

import android.net.Uri
import android.util.Log
import com.valtemex.melody.api.restapi.model.WebData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jsoup.Jsoup
import org.jsoup.nodes.Element

object XiaoHongShuCardHandler : IWebCard {
    private fun handleByJsoup(url: String, data: String, type: String, callback: (Boolean, WebData) -> Unit) {
         Log.i("html",data)
        val web = WebData()
        web.url = url
        val urlInfo = Uri.parse(url)
        web.shortUrl = urlInfo.scheme + "://" + urlInfo.host
        val doc = Jsoup.parse(data)
        var elements = doc.getElementsByClass("video-container")
        if (elements.size > 0) {
            return handleTypeVideo(data, web, callback)
        }
        handleTypeNormal(data, web, callback)
    }

    private fun handleTypeNormal(data: String, web: WebData, originCallBack: (Boolean, WebData) -> Unit) {
        val doc = Jsoup.parse(data)
        var elements = doc.getElementsByClass("title")
        // Every match overwrites title, so the last element with class "title" wins.
        for (ele in elements) {
            web.title = ele.text()
        }
        elements = doc.getElementsByClass("long-size-image")
        // The loop breaks at the first non-empty src, so that element's resolved URL is kept;
        // until then each element overwrites img.
        for (ele in elements) {
            val src = ele.attr("src")
            web.img = CommonWebCardHandler.getUrlFromContent(web.shortUrl ?: "", src)
            if (src.isNotEmpty()) {
                break
            }
        }
        elements = doc.select("link")
        for (ele in elements) {
            if (web.icon.isNullOrEmpty()) {
                val rel = ele.attr("rel")
                if (rel.contains("icon")) {
                    val src = ele.attr("href")
                    web.icon = CommonWebCardHandler.getUrlFromContent(web.shortUrl ?: "", src)
                }
            }
        }
        web.icon = "https://www.xiaohongshu.com/favicon.ico"
        // With no image there is nothing to upload, so success is reported straight away.
        if (web.img.isNullOrEmpty()) {
            originCallBack(true, web)
            return
        }
        CommonWebCardHandler.uploadImageToOss(web.img ?: "") { suc, url ->
            if (url.isNotEmpty()) {
                web.img = url
            }
            originCallBack(suc, web)
        }
    }

    private fun handleTypeVideo(data: String, web: WebData, originCallBack: (Boolean, WebData) -> Unit) {
        val doc = Jsoup.parse(data)
        val elements = doc.getElementsByClass("author-desc-wrapper")
        for (ele in elements) {
            if (ele.tagName() == "div") {
                ele.children().forEach {
                    if (it.className().contains("reds-text")) {
                        web.title = it.ownText().trim()
                    }
                }
            }
        }
        val element = doc.getElementsByClass("img-box absolute-fill")
        val styleAttr = element.attr("style")
        // Takes the text between `("` and `")` in the inline style; if that range is invalid,
        // subSequence throws and runCatching falls back to an empty string.
        val pictureUrl = runCatching {
            styleAttr.subSequence(styleAttr.indexOf("(\"") + 2, styleAttr.indexOf("\")"))
        }.getOrDefault("")
        web.img = CommonWebCardHandler.getUrlFromContent(web.shortUrl ?: "", pictureUrl.toString())
        web.icon = "https://www.xiaohongshu.com/favicon.ico"
        originCallBack(true, web)
    }


    override fun handleWebCard(url: String, type: String, callback: (Boolean, WebData) -> Unit) {
        CoroutineScope(Dispatchers.Main).launch {
            val web = WebViewHandler()
            web.handleByWebView(url) { data, suc ->
                if (!suc) {
                    callback(false, WebData())
                    return@handleByWebView
                }
                // HTML parsing and the image upload run off the main thread.
                CoroutineScope(Dispatchers.IO).launch {
                    handleByJsoup(url, data, type, callback)
                }
            }
        }
    }
}
