package com.valtemex.melody.utils.db.column

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 专栏最近播放的音频
 */
@Entity(tableName = "column_play")
data class ColumnPlayBean(
    @PrimaryKey
    @ColumnInfo
    val id: Long,
    @ColumnInfo
    var currentProcess: Long?,
)
