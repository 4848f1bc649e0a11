/*
 * Shows a centered dialog that the user cannot dismiss by back press or outside tap, loading the
 * privacy policy page in a web view above confirm and cancel buttons that run caller-supplied
 * callbacks. When the view is ready, setupWebView configures the web view, limits link navigation
 * to the allowed hosts, ties a progress bar to load progress and loads the page with a theme query
 * that follows night mode. Confirming records the current privacy version as read in KVPrefs
 * before calling onConfirmClick, while cancelling only calls onCancelClick.
 */
package app.login.privacy

import android.annotation.SuppressLint
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.FragmentManager
import app.api.DevConfig
import app.ui.base.BaseDialogFragment
import com.pelroza.space.R
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.WebInterfaceUtil
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.log.StringManifest
import kotlinx.android.synthetic.main.fragment_login_privacy.*
import com.valtemex.melody.utils.DimenUtil

class PrivacyDialog(

    var onConfirmClick: () -> Unit = {},
    var onCancelClick: () -> Unit = {},
    var title: String = StringManifest.toXmlString(R.string.privacy)

) : BaseDialogFragment() {

    // The debug service uses the test host over plain http, and every other build uses the
    // production host over https.
    val privacyUrl: String =
        if (DevConfig.isDebugService) {
            "http://policy.apptest.example/about/privacy"
        } else {
            "https://policy.appone.example/about/privacy"
        }

    // Only URLs whose host is one of these hosts (or that host under .example) are loaded inside the web view
    val allowedHosts = arrayListOf(
        "policy.appone",
        "policy.apptest"
    )
    // Must run after the layout exists, since it reads the synthetic privacy_web_view and
    // progress_bar views.
    private fun setupWebView() {
        val webView = privacy_web_view
        webView?.settings?.apply {
            domStorageEnabled = true
            javaScriptEnabled = true
            blockNetworkImage = false
            cacheMode = WebSettings.LOAD_DEFAULT
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        webView?.webViewClient = object : WebViewClient() {

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler,
                error: SslError?
            ) {
                webView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

                // do not load pages whose certificate could not be verified
                handler.cancel()
            }

            // Returning true stops the web view from navigating, so links to other hosts do
            // nothing, while matching hosts fall through to the default handling and load in
            // place. A URL with no host never matches.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                var isUrlInHost = false
                val host = Uri.parse(url).host?.lowercase()
                allowedHosts.forEach {
                    if (host != null && (host == it || host == "$it.example")) {
                        isUrlInHost = true
                    }
                }

                return if (isUrlInHost) {
                    super.shouldOverrideUrlLoading(view, url)
                } else {
                    true
                }
            }
        }
        webView?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Below 95 the bar shows the current value, so 40 shows the bar at 40. From 95 up
                // it is hidden, so a page that reports 95 or 100 hides it.
                if (newProgress < 95) {
                    progress_bar?.visibility =
                        View.VISIBLE
                    progress_bar?.progress =
                        newProgress
                } else {
                    progress_bar?.visibility =
                        View.GONE
                }
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
            }
        }
        WebInterfaceUtil.addCommonJsInterface(webView)
        // Starts hidden until the first progress callback shows it.
        progress_bar?.visibility = View.GONE
        // The page gets theme=black in night mode and theme=transparent otherwise, for example
        // privacyUrl?theme=black.
        if (CommonUtil.isNightMode()) {
            webView.loadUrl("$privacyUrl?theme=black")
        } else {
            webView.loadUrl("$privacyUrl?theme=transparent")
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onPreCreateView() {
        super.onPreCreateView()
        dialog?.window?.apply {
            // Setup DecorView Background and Location
            setBackgroundDrawable(resources.getDrawable(R.drawable.shape_center_dialog))
            val w = this.attributes
            // The dialog spans the screen width minus DimenUtil.dpToPx(24).
            w.width = DisplayUtil.getScreenWidth(requireContext()) - DimenUtil.dpToPx(24)
            attributes = w
            setGravity(Gravity.CENTER)
        }
        // Back press and outside taps do not close the dialog, so it only closes through the
        // button callbacks.
        isCancelable = false
    }

    override fun showNow(manager: FragmentManager, tag: String?) {
        super.showNow(manager, tag)
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        setupWebView()

        tv_cancel.setOnSingleClickListener {
            onCancelClick.invoke()
        }

        tv_confirm.setOnSingleClickListener {
            // Falls back to version 1 when no current version was ever stored, and that value is
            // then written as the read version.
            val currentPrefsVersion = KVPrefs.getInt("KEY_CURRENT_VERSION_PRIVACY", 1)
            Log.e("write_to_pref", "onInit2: 当前的pref version= ${currentPrefsVersion}")
            KVPrefs.putInt("KEY_HAS_READ_VERSION", currentPrefsVersion)
            onConfirmClick.invoke()
        }
        // An empty title passed by the caller falls back to the default privacy string.
        if (title.isEmpty()) {
            tv_title.text = StringManifest.toXmlString(R.string.privacy)
        } else {
            tv_title.text = title
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId() = R.layout.fragment_login_privacy
}
