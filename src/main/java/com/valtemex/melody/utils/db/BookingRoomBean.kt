/*
 * Room entity for the booking_room table: one row per room id, with an unread flag.
 */
package com.valtemex.melody.utils.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "booking_room")
data class BookingRoomBean(

    // 房间id
    @PrimaryKey
    @ColumnInfo
    val id: Long,

    @ColumnInfo
    var unread: Boolean)
