/*
 * Turns a shared link plus optional clipboard text into a WebData card for display. getTypeByUrl
 * classifies the URL by substring, and genWebCardWithUrl picks a handler for that type and runs it
 * on an IO coroutine. When the handler fails, throws or returns no title, its callback falls back
 * to genWebDataWithCopyText. genWebCardWithUrlWithTimeout wraps this with a Main-dispatcher ticker
 * so the caller still gets a fallback card if no result arrives in time, and an AtomicBoolean lets
 * only the first of the two results through. Fallback cards get a fixed icon per type and a title
 * cut from the clipboard text or taken from a string resource.
 */
package com.valtemex.melody.utils.web

import com.valtemex.melody.MainApplication
import com.valtemex.melody.R
import com.valtemex.melody.api.restapi.model.WebData
import com.valtemex.melody.utils.web.webcard.BlibliCardHandler
import com.valtemex.melody.utils.web.webcard.CommonWebCardHandler
import com.valtemex.melody.utils.web.webcard.DouyinCardHandler
import com.valtemex.melody.utils.web.webcard.IWebCard
import com.valtemex.melody.utils.web.webcard.WeiBoWebCardHandler
import com.valtemex.melody.utils.web.webcard.XiaoHongShuCardHandler
import com.valtemex.melody.utils.web.webcard.ZhihuWebCardHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

object WebUtil {

    /**
     * Type keys returned by getTypeByUrl and passed to each handler's handleWebCard;
     * genWebCardWithUrl compares against TYPE_UNKNOW to decide whether a failure still yields a
     * successful fallback card.
     */
    val TYPE_QQ_MUSIC =  "qq_music"
    val TYPE_NETEASE_MUSIC = "netease_music"
    val TYPE_WEIBO = "weibo"
    val TYPE_XIAO_HONG_SHU = "xiaohongshu"
    val TYPE_WEIXIN = "weixin"
    val TYPE_DOUYIN = "douyin"
    val TYPE_ZHIHU = "zhihu"
    val TYPE_UNKNOW = "unknow"
    val TYPE_BLIBLI = "blibli"

    private fun genEmptyWebData(url: String): WebData {
        return WebData().apply {
            this.shortUrl = CommonWebCardHandler.genShortUrl(url)
            this.url = url
        }
    }

    private fun getTypeByUrl(url: String): String {
        // mp.weixin.qq.com also contains qq.com, so it is checked first
        if (url.contains("mp.weixin.qq.com")) {
            return TYPE_WEIXIN
        } else if (url.contains("qq.com")) {
            return TYPE_QQ_MUSIC
        } else if (url.contains("music.163.com")) {
            return TYPE_NETEASE_MUSIC
        } else if (url.contains("m.weibo.cn")) {
            return TYPE_WEIBO
        } else if (url.contains("xhslink.com") || url.contains("xiaohongshu.com")) {
            return TYPE_XIAO_HONG_SHU
        } else if (url.contains("v.douyin.com")) {
            return TYPE_DOUYIN
        } else if (url.contains("zhihu.com")) {
            return TYPE_ZHIHU
        } else if (url.contains("blibli.com") || url.contains("b23.tv")) {
            return TYPE_BLIBLI
        }

        return TYPE_UNKNOW
    }

    /**
     * The callback runs on the IO dispatcher thread, not the caller's thread. It reports success
     * as true whenever the type is known, even if the handler failed or threw, because a copy-text
     * fallback card is substituted; only TYPE_UNKNOW can report false.
     */
    fun genWebCardWithUrl(url: String, fullCopyText: String?, callback: (success: Boolean, WebData: WebData) -> Unit) {
        // Keeps the caller's callback to one call, whether the handler calls back more than once
        // or throws after it already called back.
        var isCalled = false
        val type = getTypeByUrl(url)
        // Music and WeChat links, and unrecognised ones, share the common handler; each other type
        // has its own.
        val handler: IWebCard = when (type) {
            TYPE_QQ_MUSIC,
            TYPE_NETEASE_MUSIC,
            TYPE_WEIXIN-> {
                CommonWebCardHandler
            }
            TYPE_WEIBO -> {
                WeiBoWebCardHandler
            }
            TYPE_XIAO_HONG_SHU -> {
                XiaoHongShuCardHandler
            }
            TYPE_ZHIHU -> {
                ZhihuWebCardHandler
            }
            TYPE_DOUYIN -> {
                DouyinCardHandler
            }
            TYPE_BLIBLI -> {
                BlibliCardHandler
            }
            else -> {
                CommonWebCardHandler
            }
        }

        CoroutineScope(Dispatchers.IO).launch {
            try {
                handler.handleWebCard(url, type) { success, webData ->
                    if (!isCalled) {
                        isCalled = true
                        if (success) {
                            // A successful result with no title is filled in place with the
                            // copy-text icon and title, so the same webData object is passed on.
                            if (webData.title.isNullOrEmpty()) {
                                genWebDataWithCopyText(webData, url, fullCopyText)
                            }
                            callback(success, webData)
                        } else {
                            // For known types, a fresh fallback card replaces the handler's data
                            // and success is reported as true.
                            if (type != TYPE_UNKNOW) {
                                val _webData = genWebDataWithCopyText(url, fullCopyText)
                                callback(true, _webData)
                            } else {
                                // 不超作无法获取ｗｅｂ数据　直接显示链接即可
                                if (webData.url == null || webData.shortUrl == null) {
                                    // Both link fields are reset only when either one is missing,
                                    // so handler-supplied values are otherwise kept.
                                    webData.url = url
                                    webData.shortUrl = CommonWebCardHandler.genShortUrl(url)
                                }
                                callback(false, webData)
                            }
                        }
                        isCalled = true
                    }

                }
            } catch (throwable: Throwable) {
                // An exception from handleWebCard leads to the same fallback as a failure: a
                // copy-text card for known types, or a bare link card for TYPE_UNKNOW.
                val webData = if (type != TYPE_UNKNOW) {
                    genWebDataWithCopyText(url, fullCopyText)
                } else {
                    WebData().apply {
                        this.url = url
                        this.shortUrl = CommonWebCardHandler.genShortUrl(url)
                    }
                }
                // Skipped if the handler already called back before throwing.
                if (!isCalled) {
                    isCalled = true
                    callback(type != TYPE_UNKNOW, webData)
                }
            }

        }
    }


    /**
     * Races genWebCardWithUrl against a one-second ticker on the Main dispatcher; whichever wins
     * the compareAndSet on isHandled calls the callback, and the other result is dropped. A
     * timeout of zero or less disables the ticker, so the caller waits for the handler alone.
     */
    fun genWebCardWithUrlWithTimeout(
        url: String,
        fullCopyText: String?,
        timeout: Long = 20000,
        callback: (success: Boolean, WebData: WebData) -> Unit
    ) {
        var timeoutJob: Job? = null
        val isHandled = AtomicBoolean(false)
        if (timeout > 0) {
            var ms = 0
            timeoutJob = CoroutineScope(Dispatchers.Main).launch {
                if (!isActive) {
                    return@launch
                }
                delay(1000)
                // Polls once a second, so the fallback fires on the first whole second at or past
                // the timeout. For example, 2500 fires at 3000 ms and the default 20000 fires
                // after 20 ticks. The loop ends when the job is cancelled or the fallback fires.
                do {
                    ms += 1000
                    // The fallback card is built from the copy text only and is reported as
                    // success.
                    if (ms >= timeout && isActive && isHandled.compareAndSet(false, true)) {
                        val webData = genWebDataWithCopyText(url, fullCopyText)
                        callback(true, webData)
                        break
                    }
                    if (!isActive) {
                        break
                    }

                    delay(1000)
                } while (true)
            }
        }

        // The real result cancels the ticker first; if the ticker has already fired, compareAndSet
        // fails and this result is discarded.
        genWebCardWithUrl(url, fullCopyText) { success, webData ->
            timeoutJob?.cancel()
            if (isHandled.compareAndSet(false, true)) {
                callback(success, webData)
            }
        }

    }


    // 以剪切板文本为标题，捕获到错误时会调用这个方法
    fun genWebDataWithCopyText(url: String, fullCopyText: String?): WebData {
        return genWebDataWithCopyText(WebData(), url, fullCopyText)
    }

    /**
     * Overwrites url and shortUrl on the given object, then sets icon and title by type. Types
     * other than the seven listed, including TYPE_BLIBLI and TYPE_UNKNOW, get only the link fields
     * and keep whatever title was passed in.
     */
    fun genWebDataWithCopyText(webData: WebData, url: String, fullCopyText: String?): WebData {
        webData.url = url
        webData.shortUrl = CommonWebCardHandler.genShortUrl(url)

        val type = getTypeByUrl(url)
        if (type == WebUtil.TYPE_DOUYIN) {
            webData.icon = "https://sf1-cdn-tos.douyinstatic.com/obj/eden-cn/kpchkeh7upepld/fe_app_new/favicon_v2.ico"
            val copy = fullCopyText?.run {
                try {
                    substring(indexOf("】") + 1, indexOf("http"))
                } catch (throwble: Throwable) {
                    null
                }
            }
            webData.title = copy
            // A null or empty cut falls back to the localized platform name.
            if (!webData.title.isNullOrEmpty()) {
            } else {
                webData.title =
                    MainApplication.Companion.getApplication().getString(R.string.douyin)
            }
        } else if (type == WebUtil.TYPE_NETEASE_MUSIC) {
            webData.icon =
                "http://p3.music.126.net/0ZrFKozxhB6nPQYZl4lsEAu003du003d/109951163421145421.png"
            // Takes the text after the first 分享 through the first 》 inclusive, so "分享《X》" gives
            // "《X》". Without 分享 the result is null; with 》 missing or before 分享, substring throws,
            // which also gives null.
            val copy = fullCopyText?.run {
                try {
                    val start = indexOf("分享")
                    if (start < 0) null else substring(start + 2, indexOf("》") + 1)
                } catch (throwable: Throwable) {
                    null
                }
            }
            webData.title = copy
            if (!webData.title.isNullOrEmpty()) {
            } else {
                webData.title =
                    MainApplication.Companion.getApplication().getString(R.string.netease_music)
            }
        } else if (type == WebUtil.TYPE_XIAO_HONG_SHU) {
            webData.icon = "https://www.xiaohongshu.com/favicon.ico"
            // Keeps the text up to and including the first 吧; with no 吧, indexOf gives -1 and the
            // cut is empty, so the string-resource title is used.
            val copy = fullCopyText?.run {
                try {
                    substring(0, indexOf("吧") + 1)
                } catch (throwablle: Throwable) {
                    null
                }
            }
            webData.title = copy
            if (!webData.title.isNullOrEmpty()) {
            } else {
                webData.title =
                    MainApplication.Companion.getApplication().getString(R.string.xiaohongshu)
            }
        } else if (type == WebUtil.TYPE_QQ_MUSIC) {
            webData.icon = "http://y.qq.com/favicon.ico?max_age=2592000"
            // Keeps everything before the first http. A missing http makes substring(0, -1) throw,
            // giving null, and text that starts with http gives an empty title; either way the
            // resource name is used.
            val copy = fullCopyText?.run {
                try {
                    substring(0, indexOf("http"))
                } catch (throwable: Throwable) {
                    null
                }
            }
            webData.title = copy
            if (!webData.title.isNullOrEmpty()) {
            } else {
                webData.title =
                    MainApplication.Companion.getApplication().getString(R.string.qq_music)
            }
        } else if (type == WebUtil.TYPE_WEIBO) {
            // Weibo, WeChat and Zhihu ignore the copy text and always get their fixed localized
            // name.
            webData.icon =
                "https://m.weibo.cn/favicon.ico"
            webData.title =
                MainApplication.Companion.getApplication().getString(R.string.weibo)
        } else if (type == WebUtil.TYPE_WEIXIN) {
            webData.icon =
                "http://res.wx.qq.com/a/wx_fed/assets/res/NTI4MWU5.ico"
            webData.title =
                MainApplication.Companion.getApplication().getString(R.string.weixin)
        } else if (type == WebUtil.TYPE_ZHIHU) {
            webData.icon =
                "https://static.zhihu.com/heifetz/favicon.ico"
            webData.title =
                MainApplication.Companion.getApplication().getString(R.string.zhihu)
        }
        return webData
    }

}
