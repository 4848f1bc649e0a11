/*
 * Builds a link-preview card by fetching the page directly with Jsoup and filling a WebData with
 * its URL, origin, title, image and icon, using meta and link tags as fallbacks. Two hosts,
 * matched by substring in the URL, get a fixed icon that replaces whatever the link tags gave. A
 * found image is downloaded to a file by Glide and re-uploaded through OSSUploadHelper by
 * uploadImageToOss, which BlibliCardHandler also uses. The caller's callback then receives the
 * upload result.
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
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import java.io.File
import java.io.IOException

object CommonWebCardHandler : IWebCard {
    fun genShortUrl(url: String): String {
        val uri = Uri.parse(url)
        return uri.scheme + "://" + uri.host
    }

    /**
     * This runs after the link scan, so for a matching URL this icon always overrides the scanned
     * one.
     */
    private fun getWebIconByDefault(url: String, mainDatas: WebData) {
        if (url.contains("y.qq.com")) {
            mainDatas.icon = "http://y.qq.com/favicon.ico?max_age=2592000"
        } else if (url.contains("shulan.hwith")) {
            mainDatas.icon = "https://shulan.hwith.cn/static/favicon.ico"
        }
    }

    /**
     * Jsoup connection failures and timeouts are thrown to the caller as IOException rather than
     * reported through the callback.
     */
    @Throws(IOException::class)
    override fun handleWebCard(url: String, type: String, callback: (Boolean, WebData) -> Unit) {
        // This is a blocking network call with a 5000 ms timeout and must run off the main thread.
        // Redirects are followed, so a redirecting page is fetched at its target.
        val doc: Document = Jsoup.connect(url)
            .timeout(5000)
            .followRedirects(true)
            .userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/106.0.0.0 Safari/537.36")
            .get()
        val mainDatas = WebData()
        val metaList = doc.select("meta")
        Log.i("TAG","doc = $doc")
        mainDatas.url = url
        val shortUrl = genShortUrl(url)
        mainDatas.shortUrl = shortUrl
        mainDatas.title = doc.title()
        // One pass fills title and image independently, and the title is only sought when
        // doc.title() was empty. Each field takes the content of the first meta that has any
        // attribute value containing "title" or "image", e.g. property="og:image". A match whose
        // content is empty leaves the field empty, so later metas are still tried.
        metaList.forEach {
            if (mainDatas.title.isNullOrEmpty()) {
                val itemTitle =
                    it.attributes().firstOrNull { attr -> attr.value.contains("title") }
                if (itemTitle != null) {
                    mainDatas.title = it.attr("content")
                }
            }
            if (mainDatas.img.isNullOrEmpty()) {
                val itemImg =
                    it.attributes().firstOrNull { attr -> attr.value.contains("image") }
                if (itemImg != null) {
                    val content = it.attr("content")
                    mainDatas.img = getUrlFromContent(shortUrl, content)
                }
            }
        }
        val linkList = doc.select("link")
        // The first link whose rel contains "icon" and whose href is non-empty supplies the icon;
        // an empty href leaves the field empty, so later links are still tried.
        linkList.forEach { element ->
            if (mainDatas.icon.isNullOrEmpty()) {
                val rel = element.attr("rel")
                if (rel.contains("icon")) {
                    val href = element.attr("href")
                    mainDatas.icon = getUrlFromContent(shortUrl, href)
                }
            }
        }
        Log.i("TAG", "mainDatas = $mainDatas")
        getWebIconByDefault(url, mainDatas)
        if (mainDatas.img.isNullOrEmpty()) {
            callback(true, mainDatas)
        } else {
            uploadImageToOss(mainDatas.img ?: "") { uploadSuccess, ossUrl ->
                if (ossUrl.isNotEmpty()) {
                    mainDatas.img = ossUrl
                }
                callback(uploadSuccess, mainDatas)
            }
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


    /**
     * Reports false with an empty string when Glide cannot fetch the image. Otherwise the
     * downloaded file is passed to uploadImageBeforeZip with needFullUrl true, and that call's
     * success flag and URL are forwarded.
     */
    fun uploadImageToOss(url: String, callback: (Boolean, String) -> Unit) {
        Glide.with(MainApplication.getAppContext())
            .asFile()
            .load(url)
            .listener(object : RequestListener<File> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<File>?,
                    isFirstResource: Boolean
                ): Boolean {
                    callback(false, "")
                    // Returning false lets Glide carry on with its usual failure handling on the
                    // target.
                    return false
                }

                override fun onResourceReady(
                    resource: File?,
                    model: Any?,
                    target: Target<File>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets the file reach the SimpleTarget below, where the upload
                    // starts.
                    return false
                }
            }).into(object : SimpleTarget<File>() {
                override fun onResourceReady(
                    resource: File,
                    transition: Transition<in File>?
                ) {
                    // 下载成功，图片url
                    OSSUploadHelper().uploadImageBeforeZip(
                        resource.absolutePath,
                        callback = { isSuccess, url ->
                            callback(isSuccess, url)
                        },
                        needFullUrl = true
                    )
                }
            })
    }
}
