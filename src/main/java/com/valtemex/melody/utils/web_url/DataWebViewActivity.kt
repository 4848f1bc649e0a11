/*
 * Shows one web page in a WebView, with the address, title, background color and title-bar
 * visibility taken from the launching Intent. onCreate reads those extras and calls initWebView,
 * which styles the view, stores the account token as a cookie for listed hosts, sets up settings
 * and clients, then loads the page. Links tapped inside the page are reloaded in the same WebView,
 * with a dark-theme query parameter added for matching pages in night mode. Native code reaches
 * the page by running named JavaScript functions from the right-hand menu, from sendPayCheck and
 * on every onResume. A successful request observed from CancellationViewModel logs the user out
 * and restarts at the login screen.
 */
package com.valtemex.melody.utils.web_url

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.ui.login.LoginActivity
import com.valtemex.melody.utils.BitmapUtil
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.StatusBarCompat
import com.valtemex.melody.utils.WebInterfaceUtil
import com.valtemex.melody.utils.WebViewUtils
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.log.TrendLog

import androidx.lifecycle.ViewModelProvider

import app.api.IntentKeys
import app.scheme.SchemeRouter
import app.ui.base.BaseActivity2
import app.ui.user.settings.CancellationViewModel

import com.gyf.immersionbar.ImmersionBar

import java.net.URL

/**
 * The suppression covers deprecated calls used below, such as resources.getColor,
 * overridePendingTransition and onBackPressed.
 */
@Suppress("DEPRECATION")
class DataWebViewActivity : BaseActivity2() {

    /**
     * Obtained in onCreate; its requestLiveData result decides between logging out and showing an
     * error toast.
     */
    var cancellationViewModel: CancellationViewModel? = null

    /**
     * Background color passed in the Intent; 0 means none was given, and initWebView then picks a
     * day or night default instead.
     */
    var mainColor: Int = 0

    /**
     * Null until initWebView finds the view, also when the URL is empty, and again after
     * onDestroy, so every use goes through ?. and does nothing then.
     */
    var webView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The enter animation is requested before super.onCreate; finish() plays the matching exit
        // animation.
        overridePendingTransition(R.anim.detail_anim_in, R.anim.detail_no_anim)
        super.onCreate(savedInstanceState)
        SchemeRouter.setLastUri(null)
        cancellationViewModel = ViewModelProvider(this).get(CancellationViewModel::class.java)
        // Observed with this activity as lifecycle owner, so results are delivered only while it
        // is started and stop after it is destroyed.
        cancellationViewModel?.requestLiveData?.observe(this) {
            if (it.isSuccess) {
                val text = com.valtemex.melody.utils.log.StringManifest.toXmlString(R.string.cancel_success_and_come_back)
                showToast(text)
                // Success ends the session and replaces the whole task with the login screen.
                doLogout()
            } else {
                showErrorToast(it.exception)
            }
        }
        val url = intent.getStringExtra("key_web_url")
        val title = intent.getStringExtra("key_title")
        mainColor = intent.getIntExtra(IntentKeys.mainColor, 0)
        findViewById<TextView>(R.id.tv_title).text = title ?: ""
        // The title bar is hidden only when the caller passes true; the title text above is set
        // either way.
        if (intent.getBooleanExtra("key_hide_title", false)) {
            findViewById<ConstraintLayout>(R.id.cl_title).visibility = View.GONE
        }
        Uri.parse(url)
        // A missing or empty URL leaves the WebView unconfigured and nothing is loaded.
        initWebView(url)
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.home_bg_dark_141621))
        val immersionBar = ImmersionBar.with(this)
        immersionBar.navigationBarColor(R.color.home_bg_dark_141621) // 这里设置状态栏背景颜色
        immersionBar.init()

        // The back arrow goes through onBackPressed, so it steps back in web history before
        // closing the screen.
        findViewById<ImageView>(R.id.iv_back).setOnSingleClickListener {
            onBackPressed()
        }

    }

    /**
     * Runs the named global JavaScript function with no arguments in the current page; native-side
     * exceptions are swallowed, and a null webView makes this do nothing.
     */
    fun sendPayCheck(jsFunction: String) {
        runCatching {
            webView?.loadUrl("javascript:$jsFunction()")
        }
    }

    /**
     * The image takes priority over the text. With show true but both imageUrl and title empty,
     * visibility is left as it was, yet both click listeners are still attached. Either view runs
     * jsFunction in the page when tapped. When show is false or null, both views are hidden.
     */
    fun setRightMenu(show: Boolean?, imageUrl: String?, title: String?, jsFunction: String?) {
        if (show == true) {
            when {
                !imageUrl.isNullOrEmpty() -> {
                    findViewById<ImageView>(R.id.iv_web_action).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_web_action).visibility = View.GONE
                }
                !title.isNullOrEmpty() -> {
                    findViewById<TextView>(R.id.tv_web_action).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_web_action).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_web_action).text = title
                }
            }
            findViewById<ImageView>(R.id.iv_web_action).setOnSingleClickListener {
                webView?.loadUrl("javascript:$jsFunction()")
            }
            findViewById<TextView>(R.id.tv_web_action).setOnSingleClickListener {
                webView?.loadUrl("javascript:$jsFunction()")
            }
        } else {
            findViewById<ImageView>(R.id.iv_web_action).visibility = View.GONE
            findViewById<TextView>(R.id.tv_web_action).visibility = View.GONE
        }
    }

    /**
     * This must run after mainColor is read in onCreate, because the background color is chosen
     * from it.
     */
    private fun initWebView(url: String?) {
        if (url.isNullOrEmpty()) {
            return
        }
        val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        webView = findViewById(R.id.webview)
        webView?.layoutParams = layoutParams
        // Example: mainColor 0 in day mode gives a transparent background, while any nonzero value
        // goes through BitmapUtil.handleMainColor whatever the mode.
        if (mainColor != 0) {
            webView?.setBackgroundColor(BitmapUtil.handleMainColor(mainColor))
        } else {
            if (!CommonUtil.isNightMode()) {
                webView?.setBackgroundColor(resources.getColor(R.color.transparent))
            } else {
                webView?.setBackgroundColor(resources.getColor(R.color.color_1e1e1e))
            }
        }

        // The elvis return leaves the block early when the view is missing, and any exception
        // thrown while adding the interface is discarded.
        runCatching {
            WebInterfaceUtil.addCommonJsInterface(webView ?: return@runCatching)
        }

        val host = URL(url).host
        if (WebManager.tokenUrls.any { it.equals(host, ignoreCase = true) }) {
            val cookieStr = "token =" + AccountManager.getToken()
            TrendLog.d("app_webView", "set token cookie")
            // This is set before loadUrl below, so the first request already carries the cookie.
            CookieHelper.setCookie(url, cookieStr)
        }
        val webSettings: WebSettings? = webView?.settings
        webSettings?.domStorageEnabled = true
        webSettings?.javaScriptEnabled = true
        webSettings?.blockNetworkImage = false
        // HTTP subresources on an HTTPS page are blocked.
        webSettings?.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        webSettings?.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings?.defaultTextEncodingName = "utf-8"
        WebViewUtils.bindUA(webSettings)
        webView?.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            // Any certificate error cancels the load instead of proceeding.
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                webView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                handler?.cancel()
            }

            // Always returns true, so the WebView never follows a link on its own. A non-empty url
            // is reloaded here, possibly with theme=black added. For a null or empty url, super's
            // result is discarded and nothing is loaded.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // In night mode, own pages get the dark theme parameter unless already present
                val newUrl = if (url != null && (url.contains("app.alpha") || url.contains("app.beta")) && CommonUtil.isNightMode()) {
                    if (!url.contains("theme=black")) {
                        if (url.contains("?")) {
                            "$url&theme=black"
                        } else {
                            "$url?theme=black"
                        }
                    } else {
                        url
                    }
                } else {
                    url
                }
                if (url.isNullOrEmpty()) {
                    super.shouldOverrideUrlLoading(view, newUrl)
                } else {
                    view?.loadUrl(newUrl ?: "")
                }
                return true
            }
        }
        webView?.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
            }
        }
        // The first load gets the same night-mode parameter as followed links, matched by the same
        // two substrings anywhere in the URL.
        if ((url.contains("app.alpha") || url.contains("app.beta")) && CommonUtil.isNightMode()) {
            val newUrl = if (url.contains("?")) {
                "$url&theme=black"
            } else {
                "$url?theme=black"
            }
            webView?.loadUrl(newUrl)
        } else {
            webView?.loadUrl(url)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one right after onCreate, when the page may
        // still be loading; native-side errors are swallowed.
        runCatching {
            webView?.loadUrl("javascript:onGetAdReward()");
        }
    }

    override fun onBackPressed() {
        // Web history is used up first; the activity closes only from the first page.
        if (webView?.canGoBack() == true) {
            webView?.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Reloads the page and shows the share icon in the invite-code view.
     */
    private fun showShare() {
        webView?.reload()
        findViewById<ImageView>(R.id.iv_invite_code).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_invite_code).setImageResource(R.mipmap.icon_share)
    }

    override fun finish() {
        super.finish()
        // Setting the exit animation after super.finish mirrors the enter animation from onCreate.
        overridePendingTransition(R.anim.detail_no_anim, R.anim.detail_anim_out)
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_data_webview
    }

    override fun fullScreen(): Boolean {
        return true
    }

    override fun onDestroy() {
        // Loading a blank page stops the current content. The view is detached from its parent
        // before destroy(), and the field is cleared so later calls do nothing.
        webView?.apply {
            loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            tag = null
            clearHistory()
            (parent as? ViewGroup)?.removeView(this)
            destroy()
            webView = null
        }
        super.onDestroy()
    }

    private fun doLogout() {
        AccountManager.logoutAndQuitChannels()
        val loginIntent = Intent(applicationContext, LoginActivity::class.java)
        // NEW_TASK with CLEAR_TASK removes this activity and everything under it, leaving the
        // login screen as the only activity in a new task.
        loginIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(loginIntent)
    }
}
