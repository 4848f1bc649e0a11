/*
 * Builds a link preview for a web page. A WebView first renders the URL, and Jsoup then reads the
 * title, preview image and icon from the returned HTML into a single WebData object. If an image
 * was found, it is downloaded through Glide and uploaded with OSSUploadHelper before the caller's
 * callback gets the finished record.
 */
package com.valtemex.melody.utils.web.webcard

import android.net.Uri
import android.util.Log
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.valtemex.melody.MainApplication
import com.valtemex.melody.api.restapi.model.WebData
import com.valtemex.melody.utils.OSSUploadHelper
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jsoup.Jsoup

object ZhihuWebCardHandler: IWebCard {

    override fun handleWebCard(url: String, type: String, callback: (Boolean, WebData) -> Unit) {
        // The WebView step starts on the main dispatcher, and parsing moves to an IO coroutine
        // once the HTML arrives.
        CoroutineScope(Dispatchers.Main).launch {
            val webHandler = WebViewHandler()
            webHandler.handleByWebView(url) { html, result ->
                if (result) {
                    CoroutineScope(Dispatchers.IO).launch {
                        handleByJsoup(url, html, callback)
                    }
                }
                else {
                    // When rendering fails, the caller gets an empty WebData and no parsing
                    // happens.
                    callback(false, WebData())
                }
            }
        }
    }

    fun handleByJsoup(url: String,
                              html: String,
                              callback: (Boolean, WebData) -> Unit) {
        val doc = Jsoup.parse(html)
        val metas = doc.select("meta")
        Log.i("TAG", "doc = $doc")
        val mainDatas = WebData()
        mainDatas.url = url
        // Keeps only the scheme and host, so root-relative paths found later can be resolved
        // against it.
        mainDatas.shortUrl = genShortUrl(url)
        //获取标题
        mainDatas.title = doc.title()
        // The first meta tag with any attribute value containing "title" or "image", for example
        // "og:title", fills a field that is still empty. The page's own title tag takes precedence
        // over meta tags.
        for (element in metas) {
            if (mainDatas.title.isNullOrEmpty()) {
                if (element.attributes().filter {it -> it.value.contains("title")}.isNotEmpty()) {
                    mainDatas.title = element.attr("content")
                }
            }
            if (mainDatas.img.isNullOrEmpty()) {
                if (element.attributes().filter {it -> it.value.contains("image")}.isNotEmpty()) {
                    mainDatas.img = getUrlFromContent(mainDatas.shortUrl ?: "", element.attr("content"))
                }
            }
        }
        //获取图标
        val links = doc.select("link")
        for (element in links) {
            if (mainDatas.icon.isNullOrEmpty()) {
                // A substring match, so "shortcut icon" and "apple-touch-icon" also qualify, and
                // the first one in document order wins.
                if (element.attr("rel").contains("icon")) {
                    mainDatas.icon = getUrlFromContent(mainDatas.shortUrl ?: "", element.attr("href"))
                }
            }
        }
        Log.i("TAG", "mainDatas = $mainDatas")
        if (mainDatas.icon.isNullOrEmpty()) {
            // Only y.qq.com pages get a fallback icon, so the icon can stay empty for every other
            // site.
            getWebIconByDefault(url, mainDatas)
        }
        val webUrl = mainDatas.img
        if (!webUrl.isNullOrEmpty()) {
            // If the upload returns an empty URL, the original image URL is kept, but the upload's
            // success flag is still passed on.
            uploadImageToOss(webUrl) { ret, imgUrl ->
                if (imgUrl.isNotEmpty()) {
                    mainDatas.img = imgUrl
                }
                callback(ret, mainDatas)
            }
        }
        else {
            callback(true, mainDatas)
        }
    }

    /**
     * 对于无法获取到图标的特殊网站（y.qq.com），使用默认图标
     */
    private fun getWebIconByDefault(url: String?, webData: WebData) {
        if (url != null && url.contains("y.qq.com")) {
            webData.icon = "http://y.qq.com/favicon.ico?max_age=2592000"
        }
    }

    fun uploadImageToOss(url: String, callback: (Boolean, String) -> Unit) {
        Glide.with(MainApplication.getInstance()).downloadOnly().load(url)
            .addListener(object : RequestListener<File> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<File>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide carry on with its normal failure handling after
                    // the callback has run.
                    callback(false, "")
                    return false
                }

                override fun onResourceReady(
                    resource: File?,
                    model: Any?,
                    target: Target<File>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }
            })
            .into(object: SimpleTarget<File>() {
                // The file from the Glide download is uploaded, and the upload's first callback is
                // ignored.
                override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                    val ossUploadHelper = OSSUploadHelper()
                    ossUploadHelper.uploadImageBeforeZip(resource.absolutePath, { _, _ -> }, { ret, imgUrl ->
                        callback(ret, imgUrl)
                    }, true)
                }
            })

    }

    fun getUrlFromContent(host: String, content: String): String {
        return when{
            // A protocol-relative URL always gets "http:", whatever the page's scheme. Any content
            // not starting with "/" is returned unchanged.
            content.startsWith("//") -> "http:" + content
            content.startsWith("/") -> host + content
            else -> content
        }
    }

    fun genShortUrl(url: String): String {
        val uri = Uri.parse(url)
        return uri.scheme + "://" + uri.host
    }

}
