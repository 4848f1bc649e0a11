package com.valtemex.melody.ui.home.notification

import app.ui.base.BaseActivity2
import app.home.notification.NotificationFragment
import com.valtemex.melody.R
import com.valtemex.melody.utils.CommonUtil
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

    /**
     * Sent through the UM tracking type once for each doInit call.
     */
    private fun trackNotificationPage() {
        TrackingHelper.event(TrackingEvent.IMP_NOTIFICATION_PAGE)
            .with(TrackingType.UM)
            .track()
    }

    override fun doInit() {
        super.doInit()

        var fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.content, NotificationFragment())
        fragmentTransaction.commit()
        trackNotificationPage()
        // The same gray colour is passed twice; the boolean is true only when night mode is off.
        ImmersionBar.with(this).apply {
            navigationBarColor(R.color.background_gray_f6f7f9)
            statusBarColor(R.color.background_gray_f6f7f9)
            statusBarDarkFont(!CommonUtil.isNightMode())
            init()
        }
    }
}
