/*
 * Loads a URL in a WebView built on the top activity and never attached, then pulls out the
 * rendered HTML with JavaScript. When a page finishes, a script passes the html element's
 * innerHTML to java_obj.showSource. InJavaScriptLocalObj reformats that text and forwards it to
 * mCallback. handleByWebView sets mCallback so the caller's callback runs at most once and the
 * WebView is then destroyed. Load errors report an empty string with false, and each call
 * overwrites mCallback, so one instance serves one load at a time.
 */
package com.valtemex.melody.utils.web.webcard

import android.annotation.SuppressLint
import android.net.http.SslError
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.valtemex.melody.utils.manager.ActivityStackManager
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 加载webView 通过js获取html的方式
 */
class WebViewHandler {
    val TAG = "WebViewHandler"

    /**
     * This no-op is replaced in handleByWebView before the client is attached to any WebView.
     */
    var mCallback:(String, Boolean) -> Unit = {html,success-> }
    private val webViewClient = object : WebViewClient(){
        override fun onPageFinished(view: WebView, url: String) {
            Log.i(TAG, "onPageFinished: $url")
            // This can fire more than once, for example on redirects, and the done flag keeps only
            // the first delivery.
            view.loadUrl("javascript:window.java_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);")
            super.onPageFinished(view, url)
        }

        // This older error overload reports an empty string and false, which ends the load through
        // the done flag.
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String, failingUrl: String) {
            mCallback.invoke("", false)
            super.onReceivedError(view, errorCode, description, failingUrl)
            Log.i(TAG, "onReceivedError: description:${description}")
            Log.i(TAG, "onReceivedError: failingUrl:${failingUrl}")
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError?) {
            // 证书校验失败时不继续加载
            handler.cancel()
        }

        override fun shouldInterceptRequest(
            view: WebView?,
            request: WebResourceRequest?
        ): WebResourceResponse? {
            return super.shouldInterceptRequest(view, request)
        }
    }

    /**
     * 与js交互时用到的方法，在js里直接调用的
     */
    class InJavaScriptLocalObj(val callback: (String) -> Unit){
        @JavascriptInterface
        fun showSource(html: String) {
            // Adds a newline and tab after each '>' and a newline before each "</", so "<p>a</p>"
            // becomes "<p>\n\ta\n</p>\n\t".
            var formatHtml = html.replace(">".toRegex(), ">\n\t")
            formatHtml = formatHtml.replace("</".toRegex(), "\n</")
            // This runs on the JavaScript bridge thread, not the main thread.
            callback.invoke(formatHtml)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun handleByWebView(url: String, callback: (String, Boolean) -> Unit){
        // Without a top activity no WebView can be built, so the callback gets an empty string and
        // false.
        ActivityStackManager.getTopActivity()?.let { activity ->
            val webView = WebView(activity)
            // compareAndSet lets only the first of the racing error and source callbacks through,
            // even across threads.
            val done = AtomicBoolean(false)
            mCallback = { html, success ->
                if (done.compareAndSet(false, true)) {
                    callback.invoke(html, success)
                    // The WebView is never attached, so View.post would never run: use the main looper.
                    Handler(Looper.getMainLooper()).post { webView.destroy() }
                }
            }
            webView.webViewClient = webViewClient
            val setting: WebSettings = webView.getSettings()
            setting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM)
            //设置字符编码
            setting.defaultTextEncodingName = "UTF-8"
            setting.allowContentAccess = true
            setting.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            setting.setBuiltInZoomControls(false)
            //设置使用够支持viewport
            setting.setUseWideViewPort(true)
            setting.setLoadWithOverviewMode(true)
            // This later assignment replaces LOAD_CACHE_ELSE_NETWORK set above, so pages load
            // without the cache.
            setting.cacheMode = WebSettings.LOAD_NO_CACHE
            setting.javaScriptCanOpenWindowsAutomatically = true
            setting.loadsImagesAutomatically = true
            // 允许访问文件
            setting.allowFileAccess = true
            //开启DOM storage API功能
            setting.domStorageEnabled = true
            //支持缩放
            setting.setSupportZoom(true)

            //开启Js这是必须的
            setting.javaScriptEnabled = true

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setting.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW;
            }
            // The name "java_obj" must match window.java_obj in the script injected by
            // onPageFinished.
            webView.addJavascriptInterface(InJavaScriptLocalObj{
                mCallback.invoke(it, true)
            }, "java_obj")
            webView.loadUrl(url)
        } ?: callback.invoke("", false)
    }
}
