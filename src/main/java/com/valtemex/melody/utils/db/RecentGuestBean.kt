/*
 * Room entity with one row per visited user, keyed by userId.
 */
package com.valtemex.melody.utils.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Because userId is the primary key, re-inserting a guest updates that guest's row instead of
 * adding another.
 */
@Entity(tableName = "recent_guest")
data class RecentGuestBean (
    @PrimaryKey @ColumnInfo var userId: Long,
    @ColumnInfo var slothId: String,
    @ColumnInfo var nickname: String,
    @ColumnInfo var avatar: String,
    @ColumnInfo var timestamp: Long
)
