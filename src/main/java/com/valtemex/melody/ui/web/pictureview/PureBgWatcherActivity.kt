/*
 * Shows one picture full screen. The URL passed in the intent extra is loaded into a zoomable
 * PhotoView, with the app logo as placeholder. A single click on the picture closes the screen.
 */
package com.valtemex.melody.ui.web.pictureview

import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.valtemex.melody.R
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import app.api.IntentKeys
import app.ui.base.BaseActivity2

class PureBgWatcherActivity : BaseActivity2() {
    override fun setLayoutId(): Int {
        return R.layout.activity_look_pictures
    }

    override fun fullScreen(): Boolean {
        return true
    }

    override fun getTitleText(): String {
        return "PureBgWatcherActivity"
    }

    override fun doInit() {
        super.doInit()
        // Lets a touch outside the window close the activity, which takes effect when it is shown
        // with a dialog-style theme.
        setFinishOnTouchOutside(true)
        val url = intent.getStringExtra(IntentKeys.picUrl)

        Glide.with(this).load(url).placeholder(R.mipmap.icon_logo)
            .into(findViewById<PhotoView>(R.id.photo_view))

        findViewById<PhotoView>(R.id.photo_view).setOnSingleClickListener {
            finish()
        }
    }

}
