/*
 * Fills one follow-type notification row from a NotificationItem and wires its taps. It writes the
 * avatar, title and content, hides the time view, and sets the follow button's status and target
 * user. Text colors follow the bean's read flag. Tapping the row marks it read, broadcasts it,
 * then opens its scheme or shows its click message; tapping the avatar only opens the avatar's
 * scheme.
 */
package app.notification.binder

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import com.google.android.material.imageview.ShapeableImageView
import app.ui.base.BaseActivity2
import com.valtemex.melody.R
import com.valtemex.melody.ui.user.follow.FollowButton
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import app.home.viewmodel.NotificationViewModel
import app.notify.adapter.NotificationItem
import app.profile.viewmodel.UserProfileViewModel
import androidx.lifecycle.LifecycleOwner

object FollowNotificationBinder : NotificationItemBinder {
    /**
     * Built once for this singleton, so every row bound here shares one view model for marking
     * items read.
     */
    val actionHelper = NotificationViewModel()

    override fun convert(context: Context, helper: BaseQuickViewHolder, data: Any?) {
        // Anything but a NotificationItem carrying a bean returns early and leaves the row's views
        // as they were.
        val item = data as? NotificationItem ?: return
        val bean = item.bean ?: return
        helper.run {
            itemView.findViewById<ShapeableImageView>(R.id.iv_avatar).loadAvatar(bean.avatar)
            itemView.findViewById<TextView>(R.id.tv_name).text = bean.title
            itemView.findViewById<TextView>(R.id.tv_time).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_desc).text = bean.content
            // Without extraBody the button gets status 0, and the bind below gets user id 0L.
            itemView.findViewById<FollowButton>(R.id.tv_follow).status = bean.extraBody?.relationType ?: 0
            itemView.findViewById<FollowButton>(R.id.tv_follow).bind(context as LifecycleOwner, bean.extraBody?.userId ?: 0L, UserProfileViewModel())
            // A read bean uses one color for name, description and time; an unread one gives the
            // name a color of its own, distinct from the other two.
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
            // A tap runs three steps in order: mark the bean read, post it on
            // ON_NOTIFICATION_ITEM_CLICK, then act. A non-empty scheme wins, and clickMessage is
            // only shown when scheme is null or empty; for example, scheme "" with clickMessage
            // "Done" shows a toast.
            helper.itemView.setOnSingleClickListener {
                actionHelper.setReadAsync(bean)
                LiveEventBus.get().with("ON_NOTIFICATION_ITEM_CLICK").postValue(bean)
                if (!bean.extraBody?.scheme.isNullOrEmpty()) {
                    Routers.openScheme(context as Activity, bean.extraBody?.scheme, "")
                } else if (!bean.extraBody?.clickMessage.isNullOrEmpty()) {
                    (context as BaseActivity2).showToast(bean.extraBody!!.clickMessage)
                }
            }
            helper.itemView.findViewById<ShapeableImageView>(R.id.iv_avatar)
                .setOnSingleClickListener {
                    // The avatar tap neither marks the bean read nor posts it; it does nothing
                    // when the avatar scheme is null or empty.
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
