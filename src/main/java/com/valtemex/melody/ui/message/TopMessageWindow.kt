package com.valtemex.melody.ui.message

import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.notification.NotificationMessageHelper
import app.scheme.SchemeRouter
import com.pelroza.space.R.id as SlothViewIds
import com.valtemex.melody.R
import com.valtemex.melody.api.restapi.model.NotificationMessageBean
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.manager.ActivityStackManager
import com.valtemex.melody.utils.tracking.TrackingSource
import razerdp.basepopup.BasePopupWindow

class TopMessageWindow(
    context: Context
) : BasePopupWindow(context) {

    /**
     * Reset to 2 on each showPopupWindow() call. With one tick every 1000 ms, the window lasts about 2 seconds.
     */
    var remainingSeconds = 2

    var avatarView: ImageView ?= null

    var titleView: TextView ?= null

    var contentView: TextView ?= null

    var contentLayout: ConstraintLayout ?= null

    var message: NotificationMessageBean ?= null

    init {
        setContentView(R.layout.pop_window_top_message)
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)

        avatarView = findViewById(SlothViewIds.iv_avatar) as ImageView?
        this.contentView = findViewById(SlothViewIds.tv_content) as TextView?
        titleView = findViewById(SlothViewIds.tv_nick_name) as TextView?
        contentLayout = findViewById(SlothViewIds.cl_content) as ConstraintLayout?
    }
    val messageWhat = 0

    // Counts down once per second and dismisses the window when the time is up
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Example: 2 becomes 1 at the 1 s tick, and the next tick is scheduled. At 2 s it
            // becomes 0, dismiss() runs and the next message is requested after 2000 ms. Nothing is
            // rescheduled at 0.
            remainingSeconds--
            if (remainingSeconds <= 0) {
                Log.e("noti", "handleMessage: 让当前的这个消失")
                dismiss()
                NotificationMessageHelper.showOneAfterSecond(2000)
            }
            if (remainingSeconds > 0) {
                sendEmptyMessageDelayed(messageWhat, 1000)
            }
        }
    }
    override fun showPopupWindow() {
        // BasePopup calls onPopupLayout only for a window shown at an anchor; this one has none, so it binds here.
        message?.let { bindData(it) }
        super.showPopupWindow()
        remainingSeconds = 2
        handler.sendEmptyMessageDelayed(messageWhat, 1000)
    }

    override fun onPopupLayout(popupRect: Rect, anchorRect: Rect) {
        super.onPopupLayout(popupRect, anchorRect)
        // Binding is skipped while message is null.
        bindData(message?: return)
    }

    private fun bindData(item: NotificationMessageBean) {
        avatarView?.loadAvatar(item.avatar)
        titleView?.text = item.title
        contentView?.text = item.text
        contentLayout?.setOnSingleClickListener {
            // Routing needs both a current activity and a non-empty scheme. A lookup that throws
            // counts as no activity.
            val activity = runCatching { ActivityStackManager.currentActivity()}.getOrNull()
            if (activity != null) {
                if (!item.scheme.isNullOrEmpty()) {
                    SchemeRouter.handleScheme(activity, Uri.parse(item.scheme), TrackingSource.OTHER)
                }
            }
            // The pending tick is removed first, so the countdown cannot call dismiss() and
            // showOneAfterSecond a second time.
            handler.removeMessages(messageWhat)
            dismiss()
            NotificationMessageHelper.showOneAfterSecond(2000)
        }
    }

}
