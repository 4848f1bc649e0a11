/*
 * Room DAO that adds booking_room rows, checks whether an id exists, and reads or sets its unread
 * flag.
 */
package com.valtemex.melody.utils.db

import androidx.room.Dao
import androidx.room.Query

@Dao
interface BookingRoomDao {

    /**
     * This plain insert has no conflict strategy, so inserting an id that already exists fails.
     */
    @Query("insert into booking_room values (:id,:unread)")
    fun insert(id: Long, unread: Boolean)

    @Query("select id from booking_room where id = :id")
    fun find(id: Long): Long?

    @Query("select unread from booking_room where id = :id")
    fun isUnread(id: Long): Boolean?

    @Query("update booking_room set unread = :unread where id = :id")
    fun update(id: Long, unread: Boolean)
}
