/*
 * Shows a notice page in a full-screen web view fragment with cancel and confirm buttons. doInit
 * adds the fragment first and then wires the buttons, and both buttons finish this activity.
 */
package com.valtemex.melody.ui.user.webView

import android.os.Bundle
import app.ui.base.BaseActivity2
import app.webview.fragment.ViewCacheWebViewFragment
import com.valtemex.melody.R
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.router.Routers
import kotlinx.android.synthetic.main.activity_public_space.*

class BelvaNiaNoticeActivity : BaseActivity2() {
    val noticeUrl = "https://www.baidu.com"

    override fun fullScreen(): Boolean {
        return true
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_public_space
    }

    override fun doInit() {
        super.doInit()
        setFitSystemForTheme(false)
        showNoticeFragment()
        setupClickListeners()
    }

    private fun showNoticeFragment() {
        supportFragmentManager.beginTransaction().let { transaction ->
            val fragment = ViewCacheWebViewFragment().apply {
                // The Bundle is made first so the safe call below always finds arguments to store
                // the URL in, under key_web_url.
                arguments = Bundle()
                arguments?.putString("key_web_url", noticeUrl)
            }
            transaction.replace(com.pelroza.space.R.id.fl_content, fragment)
            // Plain commit throws if the activity's state has already been saved.
            transaction.commit()
        }
    }

    private fun setupClickListeners() {
        tv_cancel.setOnSingleClickListener {
            finish()
        }

        tv_confirm.setOnSingleClickListener {
            // Confirm opens a second web page titled with the common_web_create string, then
            // finish removes this notice so back does not return to it.
            Routers.toDataWebView(
                this,
                "http://m.app.example/pages/applyForBelvaNia/",
                StringManifest.toXmlString(R.string.common_web_create),
                true
            )
            finish()
        }
    }
}
