/*
 * Room entity for recently used tags, where each row has its own id.
 */
package com.valtemex.melody.utils.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A null id lets SQLite assign one. Name is not a key, so the same name can appear in several
 * rows.
 */
@Entity(tableName = "recent_tag")
data class RecentTagBean (
    @PrimaryKey(autoGenerate = true) @ColumnInfo var id: Int?,
    @ColumnInfo var name: String,
    @ColumnInfo var timestamp: Long
)
