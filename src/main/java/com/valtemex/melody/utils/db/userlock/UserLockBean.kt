/*
 * Room entity for table user_lock: one row per userId, holding a locked flag and a code string.
 */
package com.valtemex.melody.utils.db.userlock

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "user_lock")
data class UserLockBean constructor(
    @PrimaryKey
    @ColumnInfo
    val userId: Long,
    @ColumnInfo
    val locked: Boolean,
    @ColumnInfo
    val code: String
)
