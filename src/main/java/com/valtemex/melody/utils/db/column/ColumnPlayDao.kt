/*
 * Stores and reads the saved playback position for each column_play id, with separate statements
 * for inserting a new row and changing an existing one.
 */
package com.valtemex.melody.utils.db.column

import androidx.room.Dao
import androidx.room.Query

/**
 * find returns null both when no row exists and when the stored position is null. insert is a
 * plain SQL insert, so an id that already exists raises a constraint error instead of being
 * replaced.
 */
@Dao
interface ColumnPlayDao {

    // 查
    @Query("select currentProcess from column_play where id = :id")
    suspend fun find(id: Long): Long?

    // 增
    @Query("insert into column_play values (:id,:currentProcess)")
    suspend fun insert(id: Long, currentProcess: Long)

    // 改
    @Query("update column_play set currentProcess = :currentProcess where id = :id")
    suspend fun update(id: Long, currentProcess: Long)

}
