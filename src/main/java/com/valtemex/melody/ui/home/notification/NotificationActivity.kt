/*
 * Hosts the notification list as a NotificationFragment inside a full-screen page with a back
 * button, a mark-all-read button and a settings shortcut. doInit sets everything up after the base
 * class has run its own setup. It also records an impression event and tints the system bars to
 * match the page background.
 */
package com.valtemex.melody.ui.home.notification

import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.ui.base.BaseActivity2
import app.home.notification.NotificationFragment
import app.home.viewmodel.NotificationViewModel
import com.valtemex.melody.R
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.utils.tracking.TrackingEvent
import com.valtemex.melody.utils.tracking.TrackingHelper
import com.valtemex.melody.utils.tracking.TrackingType
import com.gyf.immersionbar.ImmersionBar

class NotificationActivity : BaseActivity2() {

    override fun setLayoutId(): Int {
        return R.layout.activity_notification_page
    }

    override fun getTitleText(): String {
        return "NotificationActivity"
    }

    override fun fullScreen(): Boolean {
        return true
    }

    private fun trackNotificationPage() {
        TrackingHelper.event(TrackingEvent.IMP_NOTIFICATION_PAGE)
            .with(TrackingType.UM)
            .track()
    }

    override fun doInit() {
        super.doInit()

        // replace swaps whatever is in R.id.content for a new fragment. commit schedules the
        // change rather than running it at once.
        var fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.content, NotificationFragment())
        fragmentTransaction.commit()
        trackNotificationPage()
        findViewById<View>(R.id.iv_back).setOnSingleClickListener { finish() }
        // The page's two buttons: mark every notification read (the groups reload when it is done), and the
        // notification settings.
        val viewModel = ViewModelProvider(this).get(NotificationViewModel::class.java)
        // The view model comes from ViewModelProvider with this activity as owner, so the same
        // instance is kept across configuration changes.
        findViewById<View>(R.id.tv_read_all).setOnSingleClickListener { viewModel.readAllNotifications() }
        findViewById<View>(R.id.iv_setting).setOnSingleClickListener { Routers.toNotificationSetting(this) }
        ImmersionBar.with(this).apply {
            navigationBarColor(R.color.background_gray_f6f7f9)
            statusBarColor(R.color.background_gray_f6f7f9)
            // Status-bar icons are dark in day mode and light in night mode. init applies all the
            // settings above.
            statusBarDarkFont(!CommonUtil.isNightMode())
            init()
        }
    }
}
