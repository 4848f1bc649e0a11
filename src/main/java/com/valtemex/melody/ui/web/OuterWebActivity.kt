/*
 * Uses the same layout as CommonWebActivity but hides the title bar and the right actions, and
 * loads the URL unchanged. Its WebView setup is narrower: mixed content is always allowed, the
 * user agent is left alone, and no JavaScript interface is added. Only sloth links are routed out
 * of the WebView, so every other URL, custom schemes included, loads in place. The title callback
 * only blanks an empty title and never shows the page's own title.
 */
package com.valtemex.melody.ui.web

import android.annotation.SuppressLint
import android.content.Intent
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
import app.ui.base.BaseActivity2
import com.valtemex.melody.R
import com.valtemex.melody.utils.extension.setOnSingleClickListener

class OuterWebActivity : BaseActivity2() {

    /**
     * Assigned before setupWebView, which reads its url to decide whether to add the download
     * listener.
     */
    private var params: CommonWebParams? = null

    override fun setLayoutId() = R.layout.activity_common_web

    override fun doInit() {
        findViewById<LinearLayout>(R.id.ll_right_action).visibility = View.GONE
        // Only the bar is hidden; the title view is still written below and in onReceivedTitle.
        findViewById<View>(R.id.title_bar).visibility = View.GONE

        val webParams = intent.getParcelableExtra<CommonWebParams?>(IntentKeys.data)
        params = webParams

        setupWebView()

        // Without params nothing loads, but the back button is still wired below.
        webParams?.let { params ->
            findViewById<WebView>(R.id.webView).loadUrl(params.url)

            if (!params.title.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_page_title).text = params.title
            }
        }

        findViewById<ImageView>(R.id.iv_page_back).setOnSingleClickListener {
            val webView = findViewById<WebView?>(R.id.webView)
            // Back first steps through WebView history and finishes the activity only when none is
            // left.
            if (webView != null && webView.canGoBack()) {
                webView.goBack()
            } else {
                finish()
            }
        }
    }

    override fun getTitleText(): String {
        // Returns the same text as CommonWebActivity.
        return "CommonWebActivity"
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            // Unlike CommonWebActivity's compatibility mode, this lets http subresources load
            // inside https pages.
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedSslError(
                view: WebView,
                handler: SslErrorHandler,
                error: SslError
            ) {
                // Any certificate error cancels the load.
                handler.cancel()
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                val uriPath = request?.url.toString()
                // The intent carries only the URI as data, with no action set; every other URL
                // returns false and stays in the WebView.
                if (uriPath.startsWith("sloth://com.pelroza.space")) {
                    val intent = Intent()
                    intent.data = request?.url
                    startActivity(intent)
                    return true
                }
                return false
            }

        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // Reads the view's current text; when it is empty the view is set to "", so a
                // page's own title is never shown here.
                val pageTitleTxt =
                    findViewById<TextView>(R.id.tv_page_title)?.text?.toString()
                if (pageTitleTxt.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.tv_page_title).text = ""
                }
            }
        }

        // As in CommonWebActivity, downloads are handed to an ACTION_VIEW app only for URLs
        // starting with the https store prefix.
        if (params?.url != null && params?.url?.startsWith("https://store.example") == true) {
            webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
                val uri = Uri.parse(url)
                startActivity(Intent("android.intent.action.VIEW", uri))
            }
        }
    }
}
