/*
 * Activity that only supplies the publish-post layout; its init and create hooks just hand off to
 * the base class.
 */
package com.valtemex.melody.ui.edit_page

import android.os.Bundle
import app.ui.base.BaseActivity2
import com.valtemex.melody.R

class PublishPostActivity : BaseActivity2() {


    override fun doInit() {
        super.doInit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_publish_post
    }
}
