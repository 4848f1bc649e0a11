/*
 * Turns a notification's componentType string into a list view type, then that view type into the
 * binder that fills the row. NotificationAdapter registers a layout for each of the same six ints,
 * so the three tables must agree.
 */
package app.notify.adapter

import app.notification.binder.FollowNotificationBinder
import app.notification.binder.GroupItemBinder
import app.notification.binder.MessageItemBinder
import app.notification.binder.NotificationConverter
import app.notification.binder.NotificationItemBinder
import app.notification.binder.SimpleNotificationBinder
import app.notification.binder.TimeNotificationBinder

object ItemTypeMapper {

    /**
     * Example: "4" gives 3, which binds through FollowNotificationBinder. Any other string,
     * including the empty string used for a null componentType, gives 1.
     */
    fun parseItemType(componentType: String): Int {
        return when(componentType) {
            "1" -> 0
            "2" -> 2
            "3" -> 4
            "4" -> 3
            "5" -> 5
            else -> 1
        }
    }

    /**
     * Returns null for any value outside 0 to 5.
     */
    fun findHandler(type:Int): NotificationItemBinder? {
        return when(type) {
            0 -> NotificationConverter
            1 -> GroupItemBinder
            2 -> MessageItemBinder
            3 -> FollowNotificationBinder
            4 -> TimeNotificationBinder
            5 -> SimpleNotificationBinder
            else -> null
        }
    }
}
