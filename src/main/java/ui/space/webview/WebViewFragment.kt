/*
 * Bottom dialog that fills the screen with a WebView and loads the URL passed in its arguments.
 * onViewReady reads the URL and calls setupWebView. That method sets the background for day or
 * night mode, adds the common JS interface, sets a token cookie for the URL, applies settings and
 * a user agent, installs a WebViewClient and finally loads the page. In night mode, URLs on the
 * two in-app hosts get theme=black appended, both on the first load and on later navigations.
 * onDestroyView destroys the WebView and drops the reference.
 */
package ui.space.webview

import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.WindowManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import app.ui.base.BaseBottomDialog
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.WebInterfaceUtil
import com.valtemex.melody.utils.WebViewUtils
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.web_url.CookieHelper

class WebViewFragment : BaseBottomDialog() {

    /**
     * Passes received titles on to the base client.
     */
    class WebViewChromeClient : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
        }
    }

    /**
     * Set in setupWebView and cleared in onDestroyView. It stays null if the URL was missing.
     */
    var webView: WebView? = null

    override fun getLayoutId(): Int = com.pelroza.space.R.layout.dialog_webview_fragment

    private fun setupWebView(url: String?) {
        // A null or empty URL returns before any view lookup, so nothing is loaded.
        if (url == null || url.isEmpty()) {
            return
        }

        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        )
        webView = view?.findViewById<WebView>(R.id.web_view)

        webView?.layoutParams = params

        if (!CommonUtil.isNightMode()) {
            webView?.setBackgroundColor(resources.getColor(com.pelroza.space.R.color.transparent))
        } else {
            webView?.setBackgroundColor(resources.getColor(com.pelroza.space.R.color.color_1e1e1e))
        }

        // runCatching also absorbs the exception that the !! would throw if web_view was not
        // found.
        runCatching {
            WebInterfaceUtil.addCommonJsInterface(webView!!)
        }
        val token = "token =" + AccountManager.token
        TrendLog.d("app_webView", "get token")
        // The cookie is set before loadUrl at the end of this method, so the first request can
        // carry it.
        CookieHelper.setCookie(url, token)

        webView?.settings?.apply {
            domStorageEnabled = true
            javaScriptEnabled = true
            blockNetworkImage = false
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            cacheMode = WebSettings.LOAD_DEFAULT
            defaultTextEncodingName = "utf-8"
        }
        WebViewUtils.bindUA(webView?.settings)

        //设置WebViewClient类
        webView?.webViewClient = object : WebViewClient() {

            /*
             * 接收到加载 URL 回调
             */
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // 夜间模式下为站内页面追加 theme=black 参数
                var newUrl: String? = if ((url?.contains("app-web.example") == true || url?.contains("app-pages.example")==true)
                        && CommonUtil.isNightMode() && !url.contains("theme=black")) {
                    // Picks the separator so the query stays well formed: "/page?a=1" becomes
                    // "/page?a=1&theme=black", while "/page" becomes "/page?theme=black". URLs
                    // that already contain theme=black are left alone, so the parameter is not
                    // added twice.
                    if (url.contains("?")) {
                        "$url&theme=black"
                    } else {
                        "$url?theme=black"
                    }
                } else {
                    url
                }
                // A null or empty URL goes to the base handler. Any other URL is loaded into this
                // same view. Both paths return true.
                if (url.isNullOrEmpty()) {
                    super.shouldOverrideUrlLoading(view, newUrl)
                } else {
                    view?.loadUrl(newUrl?:"")
                }
                return true
            }

            /*
                 * 加载开始的时候回调
                 */
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            /*
                 * 加载结束的时候回调
                 */
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }

            override fun onReceivedSslError(
                view: WebView?, handler: SslErrorHandler?,
                error: SslError?
            ) {
                // When certificate validation fails, the load is cancelled instead of proceeding.
                webView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW;
                // 证书校验失败时取消加载
                handler?.cancel()
            }
        }
        webView?.webChromeClient = WebViewChromeClient()
        // The same night-mode tagging as in shouldOverrideUrlLoading, except there is no check for
        // an existing theme=black.
        var loadUrl = if ((url.contains("app-web.example") == true || url.contains("app-pages.example")==true)
            && CommonUtil.isNightMode()) {
            if (url.contains("?")) {
                "$url&theme=black"
            } else {
                "$url?theme=black"
            }
        } else {
            url
        }
        webView?.loadUrl(loadUrl)
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        // May be null. setupWebView handles that case by returning early.
        val url = arguments?.getString("key_web_url")
        Uri.parse(url)

        setupWebView(url)
    }

    /**
     * Makes the dialog take the full window height.
     */
    override fun getDialogHeight(): Int = WindowManager.LayoutParams.MATCH_PARENT


    override fun onDestroyView() {
        // Destroys the WebView before super tears down the view, and nulls the field so nothing
        // keeps the destroyed view.
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }
}
