/*
 * Fragment that loads a URL passed in its arguments into a WebView. onViewReady reads the URL, and
 * setupWebView finds the WebView through the view cache, colors it for night mode, adds a JS
 * bridge and a token cookie, configures settings and clients, and then loads the page. Navigation
 * stays inside the WebView. In night mode, pages on the two matched hosts get a theme=black query
 * parameter. Destroying the view destroys and drops the WebView, then clears the cache.
 */
package app.webview.fragment

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import app.ui.base.BaseFragment
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.WebInterfaceUtil
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.web_url.CookieHelper
import java.net.URL
import java.util.LinkedHashMap

/**
 *@Description: 展示 URL 地址的 Fragment
 **/

open class BaseWebViewFragment : BaseFragment() {

    private var webView: WebView? = null

    private val viewCache = LinkedHashMap<Int, View>()

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView(url: String?) {
        // An empty or missing URL leaves the WebView unconfigured and blank. onViewReady passes an
        // empty string when the argument is absent.
        if (url.isNullOrEmpty()) return
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        webView = findCachedView(ViewIds.web_view) as WebView?
        webView?.layoutParams = params
        if (!CommonUtil.isNightMode()) {
            webView?.setBackgroundColor(resources.getColor(R.color.transparent))
        } else {
            webView?.setBackgroundColor(resources.getColor(R.color.color_1e1e1e))
        }
        //增加输出内容到前端 js 回调
        runCatching {
            WebInterfaceUtil.addCommonJsInterface(webView!!)
        }
        val token = "token =" + AccountManager.token
        TrendLog.d("shulan_webView", "get token")
        // 校验 URL 格式, 格式错误时抛出异常
        URL(url)
        // The cookie value is the literal prefix followed by the account token, and it is set for
        // this URL before the page loads.
        CookieHelper.setCookie(url, token)
        //支持JavaScript
        webView?.settings?.apply {
            //必须开启对DOM的缓存
            domStorageEnabled = true
            // 开启JavaScript设置
            javaScriptEnabled = true
            blockNetworkImage = false
            // image
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            cacheMode = WebSettings.LOAD_DEFAULT
            // setDefaultTextEncodingName
            defaultTextEncodingName = "utf-8"
        }
        webView?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                //加载完成
                super.onPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                //开始
                super.onPageStarted(view, url, favicon)
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                //证书错误时取消加载
                getWebView()?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                handler?.cancel()
            }

            // Handles every navigation itself and returns true, so links open in this WebView. For
            // example, in night mode on a matched host, .../a becomes .../a?theme=black and
            // .../a?x=1 becomes .../a?x=1&theme=black. A URL that already holds theme=black is
            // loaded as it is.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                var tmpUrl = url
                if (tmpUrl != null && (tmpUrl.contains("shulan.hwith") || tmpUrl.contains("shulan.withingear")) && CommonUtil.isNightMode()) {
                    if (!tmpUrl.contains("theme=black")) {
                        tmpUrl = if (tmpUrl.contains("?")) {
                            "$tmpUrl&theme=black"
                        } else {
                            "$tmpUrl?theme=black"
                        }
                    }
                }
                if (!url.isNullOrEmpty()) {
                    view?.loadUrl(tmpUrl ?: "")
                } else {
                    // Reached only for a null or empty URL, and the method still returns true.
                    super.shouldOverrideUrlLoading(view, tmpUrl)
                }
                return true
            }
        }
        webView?.webChromeClient = WebTitleChromeClient()

        // The first load applies the same night-mode theme rule that navigation uses for the
        // matched hosts.
        if ((url.contains("shulan.hwith") || url.contains("shulan.withingear")) && CommonUtil.isNightMode()) {
            val loadUrl = if (url.contains("?")) {
                "$url&theme=black"
            } else {
                "$url?theme=black"
            }
            webView?.loadUrl(loadUrl)
        } else {
            webView?.loadUrl(url)
        }
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        val url = arguments?.getString("key_web_url") ?: ""
        setupWebView(url)
    }

    fun getWebView(): WebView? {
        return webView
    }

    fun setWebView(webView: WebView?) {
        this.webView = webView
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_base_webview
    }

    override fun getPageName(): String {
        return "BaseWebViewFragment"
    }

    /**
     * The WebView is destroyed and released before the base teardown, so the fragment keeps no
     * reference to it afterward.
     */
    override fun onDestroyView() {
        webView?.destroy()
        webView = null
        super.onDestroyView()
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    /**
     *根据xml中的id查找缓存的view
     */
    override fun findCachedView(viewId: Int): View? {
        var view = viewCache[viewId]
        if (view == null) {
            view = getView()?.findViewById(viewId)
            if (view != null) {
                viewCache[viewId] = view
            }
        }
        return view
    }
}
