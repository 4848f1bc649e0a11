package app.notification.binder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valtemex.melody.R
import com.valtemex.melody.api.restapi.model.notification.NotificationGroup
import com.valtemex.melody.utils.TimeUtils
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

/**
 * A notification group row (official, comments, likes, ...): its icon, name, latest hint, time and
 * unread count. Tapping it opens the group's notification list.
 */
object GroupItemBinder : NotificationItemBinder {

    override fun convert(context: Context, helper: BaseQuickViewHolder, data: Any?) {
        val group = data as? NotificationGroup.GroupsBean ?: return
        helper.itemView.run {
            findViewById<ImageView>(R.id.iv_avatar).loadAvatar(group.avatar)
            findViewById<TextView>(R.id.tv_name).text = group.name
            findViewById<TextView>(R.id.tv_desc).text = group.hint
            findViewById<TextView>(R.id.tv_time).text =
                if (group.updateTime > 0) TimeUtils.formatRoomDate(group.updateTime) else ""
            findViewById<TextView>(R.id.tv_unread).run {
                // More than 99 unread shows as "99+".
                visibility = if (group.unreadNum > 0) View.VISIBLE else View.GONE
                text = if (group.unreadNum > 99) "99+" else group.unreadNum.toString()
            }
            setOnSingleClickListener {
                // Opening the group reads it: the badge goes away at once.
                group.unreadNum = 0
                findViewById<TextView>(R.id.tv_unread).visibility = View.GONE
                Routers.toNotificationDetailListFragment(
                    context,
                    group.groupId,
                    group.realtime,
                    group.name,
                    group.emptyHint ?: "",
                    !group.immutable
                )
            }
        }
    }
}
