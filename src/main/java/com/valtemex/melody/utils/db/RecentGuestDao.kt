/*
 * DAO for the recent_guest table, with reads ordered newest first.
 */
package com.valtemex.melody.utils.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface RecentGuestDao {
    /**
     * A REPLACE on an existing userId overwrites the timestamp, which moves that guest to the top
     * of getAllQuery.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(recent: RecentGuestBean)

    @Query("select * from recent_guest order by timestamp desc")
    fun getAllQuery(): List<RecentGuestBean>

    /**
     * Deletes by userId, so it removes that guest's row whatever its age.
     */
    @Query("delete from recent_guest where userId = :userId")
    fun deleteLast(userId: Long)
}
