/*
 * Shows a web page, whose address comes from the launching intent, in a full-screen WebView and
 * hands a region code back to the caller through closeAndSetResult. doInit reads the address and
 * sets up the WebView. It then colours the status and navigation bars for day or night mode and
 * wires the back button. In night mode, addresses containing either of two host fragments get a
 * theme=black query parameter, both on the first load and on every link the page follows.
 */
package com.valtemex.melody.ui.login

import android.content.Intent
import android.graphics.Bitmap
import android.net.http.SslError
import android.util.Log
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import app.ui.base.BaseActivity2
import com.valtemex.melody.R
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.StatusBarCompat
import com.valtemex.melody.utils.WebInterfaceUtil
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.gyf.immersionbar.ImmersionBar

class ChooseCountryCodeActivity : BaseActivity2() {

    override fun setLayoutId(): Int {
        return R.layout.fragment_country_code_chooser
    }

    override fun doInit() {
        super.doInit()
        setFitSystemForTheme(false)
        // A missing extra becomes an empty string, which makes initWebView return early, so no
        // page is loaded.
        webUrl = intent.getStringExtra("key_web_url") ?: ""
        initWebView(webUrl)
        if (!CommonUtil.isNightMode()) {
            StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.white))
            ImmersionBar.with(this).apply { navigationBarColor(R.color.white) }.init()
        } else {
            StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.home_bg_dark_141621))
            ImmersionBar.with(this).apply { navigationBarColor(R.color.home_bg_dark_141621) }.init()
        }

    val btnBack = findViewById<ImageView>(R.id.iv_back)
        btnBack.setOnSingleClickListener {
            this.finish()
        }
    }


    /**
     * Stays null until initWebView runs with a non-empty address, which is why every use goes
     * through a safe call.
     */
    var webView: WebView? = null
    var webUrl = ""
    private fun initWebView(webUrl_: String?) {
        if (webUrl_.isNullOrEmpty()) return
        webView = findViewById<WebView>(R.id.web_view)
        if (!CommonUtil.isNightMode()) {
            webView?.setBackgroundColor(resources.getColor(R.color.transparent))
        } else {
            webView?.setBackgroundColor(resources.getColor(R.color.color_1e1e1e))
        }
        // Any exception from registering the shared JavaScript interface is swallowed, so the page
        // still loads without it.
        runCatching {
            WebInterfaceUtil.addCommonJsInterface(webView!!)
        }
        val webSettings = webView?.settings
        webSettings?.domStorageEnabled = true
        webSettings?.javaScriptEnabled = true
        webSettings?.blockNetworkImage = false
        webSettings?.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        webSettings?.cacheMode = WebSettings.LOAD_DEFAULT//设置 缓存模式
        webSettings?.defaultTextEncodingName = "utf-8"
        webView?.webViewClient = object : WebViewClient() {
            // Keeps every navigation inside this WebView and always returns true. In night mode a
            // matching address without theme=black gets it appended: page?a=1 becomes
            // page?a=1&theme=black, and page becomes page?theme=black. An address that already
            // holds theme=black is loaded as is.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                var url_ = url
                if ((url?.contains("shulan.hwith") == true || url?.contains("shulan.withingear") == true) && CommonUtil.isNightMode()) {
                    if (url?.contains("theme=black") == true) {
                    } else if (url?.contains("?") == true) {
                        url_ = "$url&theme=black"
                    } else
                        url_ = "$url?theme=black"
                }
                // The emptiness test uses the original url. For null or empty it only calls super,
                // and because true is still returned, nothing is loaded.
                if (!url.isNullOrEmpty())
                    view?.loadUrl(url_ ?: "")
                else
                    super.shouldOverrideUrlLoading(view, url_)
                return true
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                webView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE//仅允许http被动内容与https混合使用
                // On any certificate error the load is cancelled rather than continued.
                handler?.cancel()//证书校验失败时中止加载
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }
        }

        webView?.webChromeClient = WebChromeClientImpl()

        // The first load applies the same night-mode rule as followed links, choosing & or ?
        // depending on whether the address already has a query.
        if ((webUrl_.contains("shulan.hwith") || webUrl_.contains("shulan.withingear")) && CommonUtil.isNightMode()) {
            val _webUrl = if (webUrl_.contains("?")) {
                "$webUrl_&theme=black"
            } else
                "$webUrl_?theme=black"
            webView?.loadUrl(_webUrl)
        } else {
            webView?.loadUrl(webUrl_)
        }
    }

    class WebChromeClientImpl : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
        }
    }


    override fun fullScreen(): Boolean {
        return true
    }

    /**
     * Returns the code to the launching screen under KEY_REGION_CODE with RESULT_OK, then closes
     * this screen.
     */
    fun closeAndSetResult(code: String) {
        Log.e("keke", "closeAndSetResult: code=" + code)
        val intent = Intent()

        intent.putExtra("KEY_REGION_CODE", code)
        setResult(RESULT_OK, intent)
        finish()
    }
}
