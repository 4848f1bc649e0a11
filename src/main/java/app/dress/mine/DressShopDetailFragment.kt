/*
 * Shows the dress shop page in a WebView that fills the fragment, loading the start address held
 * in url once the view is ready. initWebView sets things up in a fixed order: the background by
 * night mode, the shared JS interface, a token cookie for the start address, the settings and user
 * agent, clients that only log, and finally the load, optionally with a dark theme parameter. The
 * host reaches the loaded page through pushDecorations and callJs. Both do nothing while webView
 * is null, which is the case before setup and after onDestroyView releases it.
 */
package app.dress.mine

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import app.ui.base.BaseFragment
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.requestbody.H5NotifyItemBody
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.WebInterfaceUtil
import com.valtemex.melody.utils.WebViewUtils
import com.valtemex.melody.utils.extension.fullDestroy
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.web_url.CookieHelper

class DressShopDetailFragment : BaseFragment() {
    /**
     * Used as the page name and as the tag on every client log line.
     */
    val logTag = "DressShopDetailFragment"

    private var webView: WebView? = null
    /**
     * Read only once, in onViewReady, so setUrl changes the loaded page only if it is called
     * before the view is ready.
     */
    private var url = "https://m.decor.example/pages/ornament/"

    override fun getPageName(): String {
        return logTag
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_dress_shop_detail
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        initWebView(url)
    }

    private fun initWebView(startUrl: String?) {
        // A null or empty address leaves the WebView unconfigured and unloaded, and webView stays
        // null, so later pushes and JS calls do nothing.
        if (startUrl.isNullOrEmpty()) return
        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        webView = view?.findViewById(ViewIds.shop_web_view)
        webView?.layoutParams = lp
        // Day mode uses a transparent background so the layout shows through before content draws;
        // night mode paints a dark fill instead.
        if (!CommonUtil.isNightMode()) {
            webView?.setBackgroundColor(resources.getColor(R.color.transparent))
        } else {
            webView?.setBackgroundColor(resources.getColor(R.color.color_1e1e1e))
        }
        // If the layout has no shop_web_view, webView!! throws; the catch swallows that and any
        // failure from the interface setup, and the method carries on.
        try {
            WebInterfaceUtil.addCommonJsInterface(webView!!)
        } catch (e: Throwable) {
        }
        // The login token is attached as a cookie for the start address before loading, so the
        // first request already carries it; only whether the token is non-empty is logged, never
        // its value.
        val token = AccountManager.getToken()
        val cookieS = "token =$token"
        TrendLog.d("decor_shop_web", "get token is set: ${!token.isNullOrEmpty()}")
        CookieHelper.setCookie(startUrl, cookieS)
        val webSetting: WebSettings? = webView?.settings
        webSetting?.let { //启用本地DOM存储API
            it.domStorageEnabled = true
            //启用javascript
            it.javaScriptEnabled = true
            //是否阻止网络图像
            it.blockNetworkImage = false
            //当同一WebView中存在https与http混合时的处理方式
            it.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            //缓存模式
            it.cacheMode = WebSettings.LOAD_DEFAULT
            // 设置 缺省编码
            it.defaultTextEncodingName = "utf-8"
        }
        // bindUA runs after the settings block, and the resulting user agent string is then
        // logged.
        WebViewUtils.bindUA(webSetting)
        Log.i("TAG", "initWebView: ${webSetting?.userAgentString}")
        webView?.webViewClient = object : WebViewClient() {
            // Returning super's result lets the WebView load links itself; like the other
            // overrides here, this one only adds logging.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                TrendLog.i(logTag, "shouldOverrideUrlLoading")
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                TrendLog.i(logTag, "onReceivedError")
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                TrendLog.i(logTag, "onReceivedSslError")
                // This reapplies the same mixed-content setting that initWebView already set,
                // before the load is refused.
                val webSettings: WebSettings? = webView?.settings
                webSettings?.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                // 证书校验失败时不继续加载
                handler?.cancel()
            }

            override fun onLoadResource(view: WebView?, url: String?) {
                super.onLoadResource(view, url)
                TrendLog.i(logTag, "onLoadResource")
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                TrendLog.i(logTag, "onPageStarted")
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                TrendLog.i(logTag, "onPageFinished")
            }
        }
        webView?.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                TrendLog.i(logTag, "onReceivedTitle")
                super.onReceivedTitle(view, title)
            }
        }
        // Only start addresses containing either shop host get the theme parameter, and only in
        // night mode. An address without "?" gets "?theme=black"; one ending in "?id=3" becomes
        // "?id=3&theme=black".
        if ((startUrl.contains("decor.example") || startUrl.contains("decor-alt.example")) && CommonUtil.isNightMode()) {
            val darkUrl = if (startUrl.contains("?")) "${startUrl}&theme=black" else "${startUrl}?theme=black"
            webView?.loadUrl(darkUrl)
        } else webView?.loadUrl(startUrl)
    }

    /**
     * 通知佩戴项变化
     */
    fun pushDecorations(decorations: List<H5NotifyItemBody>?) {
        // A null list sends nothing to the page, while an empty list is still sent as the string
        // "[]".
        decorations ?: return
        val json = com.google.gson.Gson().toJson(decorations)
        // The JSON is passed as an escaped string literal, so the page gets it as one string argument.
        webView?.evaluateJavascript("onDecorationChanged(${com.google.gson.Gson().toJson(json)})", null)
    }

    /**
     * 调用JS
     */
    fun callJs(functionName: String?) {
        // Calls a global page function with no arguments through a javascript: URL; the name is
        // inserted as given, without escaping.
        webView?.loadUrl("javascript:$functionName()")
    }

    override fun onDestroyView() {
        // The WebView is destroyed before the field is cleared, so the field never points at a
        // destroyed instance.
        webView?.fullDestroy()
        webView = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is torn down with its view; this covers any WebView still held.
        webView?.fullDestroy()
    }

    fun getUrl() = url

    fun setUrl(url: String) {
        this.url = url
    }

    /**
     * Returns null before onViewReady and after onDestroyView; setWebView replaces the instance
     * that pushDecorations, callJs and both destroy hooks act on.
     */
    fun getWebView() = webView

    fun setWebView(webView: WebView?) {
        this.webView = webView
    }


}
