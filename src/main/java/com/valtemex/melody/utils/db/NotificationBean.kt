/*
 * Room entity for the notification table, with one row per notification keyed by an id the caller
 * supplies rather than one generated by the database. The read and hidden flags default to false,
 * and all other columns are nullable. Two extra properties hold objects that are never stored.
 */
package com.valtemex.melody.utils.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.valtemex.melody.api.restapi.model.notification.NotificationResultBean
import com.valtemex.melody.api.restapi.requestbody.SendPostMessageBody

@Entity(tableName = "notification")
data class NotificationBean (
    @PrimaryKey @ColumnInfo val id: Long,
    @ColumnInfo var type: Int?,
    @ColumnInfo var avatar: String?,
    @ColumnInfo var nickname: String?,
    @ColumnInfo var content: String?,
    @ColumnInfo var sendTime: Long?,
    @ColumnInfo var extra: String?,
    @ColumnInfo var isRead: Boolean = false,
    @ColumnInfo var isHide: Boolean = false,
    @ColumnInfo var title: String?,
    @ColumnInfo var groupId: Long?,
    @ColumnInfo var richContent: String?,
    @ColumnInfo var targetRichContent: String?,
    @ColumnInfo var componentType: String?,

    ) {

    @Ignore var extraBody: NotificationResultBean.Extra? = null

    /**
     * Also not persisted and also outside equals and copy, so a copied bean starts with this set
     * to null.
     */
    @Ignore var richContentBody: SendPostMessageBody? = null
}
