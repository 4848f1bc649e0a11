package app.notification.binder

import android.content.Context
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

/**
 * Draws one kind of row of the notification lists; ItemTypeMapper picks the binder by the row's type.
 * [data] is the row's item (a notification or a notification group).
 */
interface NotificationItemBinder {
    fun convert(context: Context, helper: BaseQuickViewHolder, data: Any?)
}
