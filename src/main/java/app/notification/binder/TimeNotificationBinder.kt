/*
 * Fills a notification row that shows a send time, along with avatar, title and content, and wires
 * its taps. Name, description and time colors follow the bean's read flag. Tapping the row marks
 * the bean read through the shared actionHelper, broadcasts it, then opens its scheme or shows its
 * click message; tapping the avatar only opens the avatar's scheme.
 */
package app.notification.binder

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import app.ui.base.BaseActivity2
import com.valtemex.melody.R
import com.valtemex.melody.utils.TimeUtils
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import app.home.viewmodel.NotificationViewModel
import app.notify.adapter.NotificationItem

object TimeNotificationBinder : NotificationItemBinder {
    /**
     * Made once for the object, so every row bound here shares this view model.
     */
    val actionHelper = NotificationViewModel()

    override fun convert(context: Context, helper: BaseQuickViewHolder, data: Any?) {
        // Returns early, leaving the row's views as they were, when data is not a NotificationItem
        // or has no bean.
        val item = data as? NotificationItem ?: return
        val bean = item.bean ?: return
        helper.run {
            itemView.findViewById<ImageView>(R.id.iv_avatar).loadAvatar(bean.avatar)
            itemView.findViewById<TextView>(R.id.tv_name).text = bean.title
            itemView.findViewById<TextView>(R.id.tv_desc).text = bean.content
            itemView.findViewById<TextView>(R.id.tv_time).run {
                // A null sendTime is passed to formatRoomDate as 0L rather than skipped.
                text = TimeUtils.formatRoomDate(bean.sendTime ?: 0L)
            }
            // Read beans share one color across name, description and time; unread ones give the
            // name its own color and share a second color between description and time.
            itemView.findViewById<TextView>(R.id.tv_name).setTextColor(
                if (bean.isRead) context.resources.getColor(com.pelroza.space.R.color.color_c9cacf)
                else context.resources.getColor(com.pelroza.space.R.color.color_221f30)
            )
            itemView.findViewById<TextView>(R.id.tv_desc).setTextColor(
                if (bean.isRead) context.resources.getColor(com.pelroza.space.R.color.color_c9cacf)
                else context.resources.getColor(com.pelroza.space.R.color.text_color_9699a1)
            )
            itemView.findViewById<TextView>(R.id.tv_time).setTextColor(
                if (bean.isRead) context.resources.getColor(com.pelroza.space.R.color.color_c9cacf)
                else context.resources.getColor(com.pelroza.space.R.color.text_color_9699a1)
            )
            // The steps run in order: mark read, post the bean on ON_NOTIFICATION_ITEM_CLICK, then
            // act. A non-empty scheme wins over clickMessage; for example, a null scheme with
            // clickMessage "Done" shows a toast, and with neither set nothing further happens.
            helper.itemView.setOnSingleClickListener {
                actionHelper.setReadAsync(bean)
                LiveEventBus.get().with("ON_NOTIFICATION_ITEM_CLICK").postValue(bean)
                if (!bean.extraBody?.scheme.isNullOrEmpty()) {
                    Routers.openScheme(context as Activity, bean.extraBody?.scheme, "")
                } else if (!bean.extraBody?.clickMessage.isNullOrEmpty()) {
                    (context as BaseActivity2).showToast(bean.extraBody!!.clickMessage)
                }
            }
            helper.itemView.findViewById<ImageView>(R.id.iv_avatar)
                .setOnSingleClickListener {
                    // Acts only on a non-empty avatar scheme, and leaves the read flag and event
                    // bus untouched.
                    if (!bean.extraBody?.avatar?.scheme.isNullOrEmpty()) {
                        Routers.openScheme(
                            context as Activity,
                            bean.extraBody?.avatar?.scheme,
                            ""
                        )
                    }
                }
        }
    }
}
