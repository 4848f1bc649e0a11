/*
 * Wraps a stored notification as a list entity whose view type comes from its componentType, and
 * fills in the parsed extra on creation.
 */
package app.notify.adapter

import com.valtemex.melody.api.restapi.model.notification.NotificationResultBean
import com.valtemex.melody.utils.db.NotificationBean
import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity

class NotificationItem(val bean: NotificationBean):
    MultiItemEntity(ItemTypeMapper.parseItemType(bean.componentType ?: "")) {

    init {
        // Parsing happens only while extraBody is null, so a bean already holding one keeps it.
        if(bean.extraBody == null) {
            bean.extraBody = GsonHolder.gson.fromJson(bean.extra,NotificationResultBean.Extra::class.java)
        }
    }

}
