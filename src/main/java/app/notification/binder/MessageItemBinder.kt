/*
 * Binds one helper-account message row from a NotificationItem and ignores any other data. A read
 * message gets a lighter name colour. The link button appears only when jumpText and scheme are
 * both non-empty; tapping it marks the message read and opens the scheme. Tapping the row marks
 * the message read and posts it on ON_NOTIFICATION_ITEM_CLICK. It then opens the scheme or, when
 * there is none, toasts clickMessage.
 */
package app.notification.binder

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.home.viewmodel.NotificationViewModel
import app.notify.adapter.NotificationItem
import app.ui.base.BaseActivity2
import com.valtemex.melody.R
import com.valtemex.melody.utils.TimeUtils
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

/**
 * A message from the app's helper account: sender, title, text, time and, when the message carries
 * one, a link button (its jumpText) that opens the message's scheme.
 */
object MessageItemBinder : NotificationItemBinder {
    /**
     * One view model is held by this object and shared by all the rows it binds; the rows use it
     * to mark messages read.
     */
    val actionHelper = NotificationViewModel()

    override fun convert(context: Context, helper: BaseQuickViewHolder, data: Any?) {
        val item = data as? NotificationItem ?: return
        val bean = item.bean
        val extra = bean.extraBody
        helper.itemView.run {
            findViewById<ImageView>(R.id.iv_avatar).loadAvatar(bean.avatar)
            findViewById<TextView>(R.id.tv_name).text = bean.title
            findViewById<TextView>(R.id.tv_content).text = bean.content
            // A missing send time is formatted as 0.
            findViewById<TextView>(R.id.tv_time).text = TimeUtils.formatRoomDate(bean.sendTime ?: 0L)
            findViewById<TextView>(R.id.tv_name).setTextColor(
                if (bean.isRead) context.resources.getColor(com.pelroza.space.R.color.color_c9cacf)
                else context.resources.getColor(com.pelroza.space.R.color.color_221f30)
            )
            findViewById<TextView>(R.id.tv_jump).run {
                // Both values are needed, because the button's text comes from jumpText and its
                // target from scheme.
                if (extra?.jumpText.isNullOrEmpty() || extra?.scheme.isNullOrEmpty()) {
                    visibility = View.GONE
                } else {
                    visibility = View.VISIBLE
                    text = extra?.jumpText
                    setOnSingleClickListener {
                        actionHelper.setReadAsync(bean)
                        Routers.openScheme(context as Activity, extra?.scheme, "")
                    }
                }
            }
            setOnSingleClickListener {
                actionHelper.setReadAsync(bean)
                LiveEventBus.get().with("ON_NOTIFICATION_ITEM_CLICK").postValue(bean)
                if (!extra?.scheme.isNullOrEmpty()) {
                    // The context is cast to Activity without a check, so rows must be bound with
                    // an activity context.
                    Routers.openScheme(context as Activity, extra?.scheme, "")
                } else if (!extra?.clickMessage.isNullOrEmpty()) {
                    (context as? BaseActivity2)?.showToast(extra!!.clickMessage)
                }
            }
        }
    }
}
