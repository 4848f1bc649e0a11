/*
 * Full-height bottom dialog that loads the page given by the key_web_url argument into a
 * JavaScript-enabled WebView. For portal.alpha.example or portal.beta.example addresses in night
 * mode, a theme=black query parameter is appended on the first load and on every navigation the
 * client intercepts. The WebView is looked up in onViewReady and torn down in onDestroyView.
 * webView stays null when no URL is given.
 */
package app.avatar

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import app.ui.base.BaseActivity2
import app.ui.base.BaseBottomDialog
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.StatusBarCompat
import com.valtemex.melody.utils.WebInterfaceUtil
import com.gyf.immersionbar.ImmersionBar

class WebFragment : BaseBottomDialog() {
    var webView: WebView? = null
    var url: String = ""

    private fun initWebView(url: String?) {
        // A null or empty URL returns before the lookup, so webView stays null and nothing loads.
        if (url.isNullOrEmpty()) {
            return
        }
        webView = view?.findViewById(ViewIds.web_view)
        if (!CommonUtil.isNightMode()) {
            webView?.setBackgroundColor(resources.getColor(R.color.transparent))
        } else {
            webView?.setBackgroundColor(resources.getColor(R.color.color_1e1e1e))
        }
        // Any failure while adding the JS interface is swallowed and setup continues, including
        // the !! throwing when no web_view is found.
        runCatching {
            WebInterfaceUtil.addCommonJsInterface(
                requireContext(),
                webView!!
            )
        }
        val setting = webView?.settings
        setting?.domStorageEnabled = true
        setting?.javaScriptEnabled = true
        setting?.blockNetworkImage = false
        setting?.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        setting?.cacheMode = WebSettings.LOAD_DEFAULT
        setting?.defaultTextEncodingName = "utf-8"
        webView?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            // Every certificate error cancels the load rather than proceeding.
            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                webView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                // 证书有误时不继续加载
                handler?.cancel()
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                val bannerUrl = if ((url?.contains("portal.alpha.example") == true
                            || url?.contains("portal.beta.example") == true)
                    && CommonUtil.isNightMode()
                )
                    if (url?.contains("theme=black") == true)
                        url
                    else {
                        if (url?.contains("?") == true)
                            "$url&theme=black"
                        else
                            "$url?theme=black"
                    } else url
                if (url.isNullOrEmpty()) {
                    super.shouldOverrideUrlLoading(view, bannerUrl)
                } else {
                    view?.loadUrl(bannerUrl ?: "")
                }
                // Returning true means the WebView never performs the navigation itself; the page
                // loads only through the branch above.
                return true
            }
        }
        webView?.webChromeClient = ChromeClient()
        // The first load applies the same host and night-mode rule, appending with & when the URL
        // already has a ? and with ? otherwise.
        if ((url.contains("portal.alpha.example") || url.contains("portal.beta.example")) && CommonUtil.isNightMode()) {
            val bannerUrl = if (url.contains("?"))
                "$url&theme=black"
            else
                "$url?theme=black"
            Log.e("trace", "initWebView: 处理url = $bannerUrl")
            webView?.loadUrl(bannerUrl)
        } else {
            Log.e("trace", "initWebView: 处理url = $url")
            webView?.loadUrl(url)
        }
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        // A missing argument becomes an empty string, which initWebView treats as nothing to load.
        url = arguments?.getString("key_web_url").orEmpty()
        arguments?.getString("key_title")
        initWebView(url)
        StatusBarCompat.setStatusBarColor(
            requireContext() as BaseActivity2,
            resources.getColor(R.color.home_bg_dark_141621)
        )
        ImmersionBar.with(this).apply {
            navigationBarColor(R.color.home_bg_dark_141621)
        }.init()
    }

    class ChromeClient : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
        }


    }

    override fun getDialogHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_country_code_chooser
    }

    override fun onDestroyView() {
        // Stopping and detaching from the parent happen before destroy, and the field is cleared
        // so later null-safe calls become no-ops.
        webView?.stopLoading()
        (webView?.parent as? ViewGroup)?.removeView(webView)
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }

}
