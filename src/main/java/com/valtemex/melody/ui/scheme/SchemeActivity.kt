/*
 * Entry point for links opened by URI. It logs the URI, marks the application's extra info as
 * "share", and passes a non-null URI to SchemeRouter with the scheme page source.
 */
package com.valtemex.melody.ui.scheme

import android.net.Uri
import android.os.Bundle
import app.api.IntentKeys.PageSource
import app.scheme.SchemeRouter
import app.ui.base.BaseActivity2
import com.valtemex.melody.MainApplication
import com.valtemex.melody.R
import com.valtemex.melody.utils.log.TrendLog

class SchemeActivity: BaseActivity2() {

    override fun getTitleText(): String = "SchemeActivity"

    override fun setLayoutId(): Int {
        return R.layout.activity_scheme
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uri: Uri? = intent.data
        TrendLog.i("SchemeActivity", "启动SchemeActivity:${uri}")
        // The "share" marker is set even when the intent carries no data, because it comes before
        // the null check returns.
        MainApplication.getApplicationInstance().setExtraInfo("share")
        if (uri == null) return
        SchemeRouter.handleScheme(this, uri, PageSource.scheme)
    }


}
