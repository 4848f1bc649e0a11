/*
 * Shows a non-cancellable dialog that loads the privacy page in a WebView and makes the user
 * accept or leave. Confirm marks privacy as agreed, copies the current privacy version into the
 * has-read version key, and dismisses the dialog. Cancel ends the whole process. The WebView only
 * follows links on the same host as privacyUrl and cancels loads that hit a certificate error. A
 * progress bar is shown until the page is nearly loaded.
 */
package app.login.privacy

import android.annotation.SuppressLint
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.FragmentManager
import app.api.DevConfig
import app.discovery.PrivacyState
import app.ui.base.BaseDialogFragment
import com.pelroza.space.R
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.WebInterfaceUtil
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.log.TrendLog
import kotlinx.android.synthetic.main.fragment_update_privacy.*
import kotlin.system.exitProcess

/**
 * The title parameter defaults to the privacy string but is not read in this class; onViewReady
 * always sets the privacy-update string.
 */
class PrivacyUpdateDialog(var title:String = StringManifest.toXmlString(R.string.privacy)) :
    BaseDialogFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_update_privacy

    /**
     * The deprecated resources.getDrawable triggers the lint warning that the annotation
     * suppresses.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onPreCreateView() {
        super.onPreCreateView()
        dialog?.window?.setBackgroundDrawable(resources.getDrawable(R.drawable.shape_center_dialog))
        // With isCancelable false, back and outside taps do nothing, so only the two buttons close
        // the dialog.
        isCancelable = false
    }

    override fun onViewReady(savedInstanceState: Bundle?) {

        setupWebView()
        tv_cancel.setOnSingleClickListener {
            // exitProcess(0) stops the app process, so declining leaves no way to continue.
            exitProcess(0)
        }
        tv_confirm.setOnSingleClickListener {
            // The agreed flag is set before the preference writes below.
            PrivacyState.privacyAgreed = true
            // When the key is absent, 1 is used. Storing it as the read version marks that version
            // as read.
            val currPrivacyVersion = KVPrefs.getInt("KEY_CURRENT_VERSION_PRIVACY", 1)

            TrendLog.d("write_to_pref", "onInit: 当前的pref version= $currPrivacyVersion")
            KVPrefs.putInt("KEY_HAS_READ_VERSION", currPrivacyVersion)
            // 在主线程的下一条消息中再写入一次当前版本
            Handler(Looper.getMainLooper()).post {
                // The key is read again here, so if it changes before this posted message runs,
                // the newer value wins.
                val currPrivacyVersion1 = KVPrefs.getInt("KEY_CURRENT_VERSION_PRIVACY", 1)
                TrendLog.d("write_to_pref", "onInit: 22当前的pref version= $currPrivacyVersion1")
                KVPrefs.putInt("KEY_HAS_READ_VERSION", currPrivacyVersion1)
            }

            // The dialog is dismissed allowing state loss, so it can close even after the host's
            // state has been saved.
            dismissAllowingStateLoss()
        }
        tv_title.text = StringManifest.toXmlString(R.string.privacy_update);

     }
     /**
      * The URL is chosen once, when the dialog is constructed. Its host is also the only host
      * shouldOverrideUrlLoading lets the WebView open.
      */
     private val privacyUrl = if (DevConfig.isDebugService){
         "http://dev.app-server.example/about/privacy?theme=transparent"
     }else{
         "https://app-server.example/about/privacy?theme=transparent"
     }
    private fun setupWebView() {
        val webView = privacy_web_view
        val settings = webView?.settings
        settings?.domStorageEnabled = true
        settings?.javaScriptEnabled = true
        // 设置不阻止网络图片的加载
        settings?.blockNetworkImage = false
        // 设置缓存模式
        settings?.cacheMode = WebSettings.LOAD_DEFAULT
        // 仅允许http被动内容与https混合
        settings?.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        webView?.webViewClient = object: WebViewClient() {
            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler,
                error: SslError?
            ) {
                //证书校验失败时取消请求
                webView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                // Cancelling the handler stops the load, so a page with a bad certificate does not
                // display.
                handler.cancel()
            }
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Returning true drops the navigation. Null URLs, URLs without a host and other
                // hosts are never opened. The host match ignores case, so an upper-case host
                // passes.
                if (url == null || !Uri.parse(url).host.equals(Uri.parse(privacyUrl).host, ignoreCase = true)) {
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }
        }
        webView?.webChromeClient = object: WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // At 40 the bar shows 40. From 95 upward it hides, so it is gone before the page
                // finishes loading.
                if (newProgress < 95) {
                    progress_bar?.visibility = View.VISIBLE
                    progress_bar?.progress = newProgress
                } else {
                    progress_bar?.visibility = View.GONE
                }
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
            }
        }
        WebInterfaceUtil.addCommonJsInterface(webView)
        // The bar starts hidden; the first progress callback below 95 shows it.
        progress_bar?.visibility = View.GONE
        webView.loadUrl(privacyUrl)
    }

    /**
     * Any Throwable from showNow is printed and swallowed, so callers get no exception and the
     * dialog just doesn't appear.
     */
    override fun showNow(manager: FragmentManager, tag: String?) {
        try {
            super.showNow(manager, tag)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }

}
