/*
 * Shows a URL passed as CommonWebParams in a WebView, with a title bar and a back button. doInit
 * clears the pending scheme link, restyles the page, stores the params and configures the WebView.
 * It then loads the URL, adding theme=black for the matched store hosts in night mode, and sets a
 * fixed title if one is given. The WebViewClient hands sloth links and non-http schemes to other
 * activities. The chrome client fills the title from the page when there is no fixed title, and
 * the back button walks WebView history before finishing.
 */
package com.valtemex.melody.ui.web

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.api.IntentKeys
import app.scheme.SchemeRouter
import app.ui.base.BaseActivity2
import com.valtemex.melody.R
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.WebInterfaceUtil
import com.valtemex.melody.utils.extension.fullDestroy
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showToast

class CommonWebActivity : BaseActivity2() {

    /**
     * Set in doInit before setupWebView, because the title callback and the download-listener
     * check both read it.
     */
    private var params: CommonWebParams? = null

    override fun setLayoutId() = R.layout.activity_common_web

    override fun doInit() {
        // The link that opened this page is no longer pending (else the next home's discovery tab opens it again).
        SchemeRouter.setLastUri(null)
        findViewById<LinearLayout>(R.id.ll_right_action).visibility = View.GONE
        findViewById<View>(R.id.v_bg).setBackgroundColor(Color.TRANSPARENT)
        findViewById<LinearLayout>(R.id.ll_root).setBackgroundColor(resources.getColor(R.color.background_gray_f6f7f9))
        fitNightMode()

        // Null when the extra is missing; then no page loads, but the back button and JS interface
        // are still set up.
        val webParams = intent.getParcelableExtra<CommonWebParams?>(IntentKeys.data)
        params = webParams

        // Runs before loadUrl, so the settings and clients apply to the first load.
        setupWebView()

        webParams?.let { params ->
            val pageUrl = params.url
            val webView = findViewById<WebView>(R.id.webView)
            // This is a plain substring match, so these host texts anywhere in the URL, the query
            // included, select this branch.
            if (pageUrl.contains("store.example") || pageUrl.contains("mall.example")) {
                //该地址支持黑暗模式，通过theme参数传入
                if (CommonUtil.isNightMode()) {
                    var targetUrl = pageUrl
                    if (pageUrl.contains("?")) {
                        targetUrl = "$pageUrl&theme=black"
                    } else {
                        targetUrl = "$pageUrl?theme=black"
                    }
                    webView.loadUrl(targetUrl)
                } else {
                    webView.loadUrl(pageUrl)
                }
            } else {
                webView.loadUrl(pageUrl)
            }


            // With a null or empty title, the view is left for onReceivedTitle to fill.
            if (!params.title.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_page_title).text = params.title
            }
        }

        findViewById<ImageView>(R.id.iv_page_back).setOnSingleClickListener {
            val webView = findViewById<WebView?>(R.id.webView)
            // Back first steps through in-page history; the activity closes only when there is
            // none left.
            if (webView != null && webView.canGoBack()) {
                webView.goBack()
            } else {
                finish()
            }
        }

        addJsInterface()
    }

    private fun addJsInterface() {
        val webView = findViewById<WebView>(R.id.webView)
        WebInterfaceUtil.addCommonJsInterface(webView)
    }

    override fun getTitleText(): String {
        return "CommonWebActivity"
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            // Compatibility mode lets the WebView decide which insecure subresources a secure page
            // may load, while OuterWebActivity always allows them.
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        webView.settings?.let {
            // Appends slash-separated key:value pairs to the existing agent, e.g.
            // "/isNightMode:1/screenWidth:1080/screenHeight:2340"; += reads the current string and
            // writes the longer one back.
            it.userAgentString += "/appVersionCode:" + 71 + "/appVersionName:" + "3.4.4" + "/isNightMode:" + (if (CommonUtil.isNightMode()) 1 else 0) + "/screenWidth:" + DisplayUtil.getScreenWidth(
                this
            ) + "/screenHeight:" + DisplayUtil.getScreenHeight(this)
        }
        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedSslError(
                view: WebView,
                handler: SslErrorHandler,
                error: SslError
            ) {
                // Any certificate error cancels the load instead of letting it go on.
                handler.cancel()
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // A null request gives the string "null", which matches no prefix below, so it
                // falls through to return false.
                val uriPath = request?.url.toString()
                if (uriPath.startsWith("sloth://com.pelroza.space")) {
                    // The intent carries only the URI as data and has no action set.
                    val intent = Intent()
                    intent.data = request?.url
                    startActivity(intent)
                    return true
                }
                // Exceptions from startActivity, such as no app handling the scheme, are caught
                // here. The return true inside is a non-local return that leaves
                // shouldOverrideUrlLoading itself.
                val compatShouldOverrideUrlLoading = kotlin.runCatching {
                    // Only URLs not starting with "http" go to an outside app; e.g. "tel:123" is
                    // sent as ACTION_VIEW, while http and https URLs reach return false and load
                    // in the WebView.
                    if (!uriPath.startsWith("http") && !uriPath.startsWith("https")) {
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.data = Uri.parse(uriPath)
                        startActivity(intent)
                        return true
                    }
                }
                compatShouldOverrideUrlLoading.onFailure {
                    // Shown after any failure, and then false is returned so the WebView tries the
                    // URL itself.
                    showToast("您所打开的第三方App未安装")
                }
                return false
            }

        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // A fixed title from params always wins; otherwise the page title is shown, or the
                // view is blanked when the page has none.
                if (params?.title.isNullOrEmpty()) {
                    val pageTitleTxt =
                        findViewById<TextView>(R.id.tv_page_title)?.text?.toString()
                    if (title.isNullOrEmpty()) {
                        findViewById<TextView>(R.id.tv_page_title).text = ""
                    } else {
                        findViewById<TextView>(R.id.tv_page_title).text = title
                    }
                } else {
                    findViewById<TextView>(R.id.tv_page_title).text = params?.title.toString()
                }
            }
        }

        // The download listener is installed only for pages whose URL starts with the https store
        // prefix; each download URL is handed to whatever app handles ACTION_VIEW.
        if (params?.url != null && params?.url?.startsWith("https://store.example") == true) {
            webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
                val uri = Uri.parse(url)
                startActivity(Intent("android.intent.action.VIEW", uri))
            }
        }
    }

    /**
     * Example: callJs("onReady") loads "javascript:onReady(71)", and a null name gives
     * "javascript:null(71)".
     */
    fun callJs(functionName: String?) {
        val webView = findViewById<WebView?>(R.id.webView)
        webView?.loadUrl("javascript:" + functionName + "(" + 71 + ")")
    }

    override fun onDestroy() {
        // The WebView is torn down after the base class has run its own onDestroy.
        super.onDestroy()
        val webView = findViewById<WebView>(R.id.webView)
        webView.fullDestroy()
    }
}
