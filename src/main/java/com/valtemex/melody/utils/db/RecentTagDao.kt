/*
 * DAO for the recent_tag table, with reads ordered newest first.
 */
package com.valtemex.melody.utils.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface RecentTagDao {
    /**
     * REPLACE only applies when id is set; a null id always adds a new row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(recent: RecentTagBean)

    /**
     * Room matches the row to delete by its id, so an unsaved bean with a null id has no row to
     * match.
     */
    @Delete
    fun delete(recent: RecentTagBean)

    @Query("select * from recent_tag order by timestamp desc")
    fun getAllQuery(): List<RecentTagBean>

    /**
     * Removes at most one row, the one with that id.
     */
    @Query("delete from recent_tag where id = :id")
    fun deleteLast(id: Long)

    @Query("delete from recent_tag")
    fun dropTable()

    /**
     * Removes every row with this exact name.
     */
    @Query("delete from recent_tag where name =:name")
    fun deleteSameName(name: String)
}
