package com.valtemex.melody.utils.db.home

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 建立实体类用于和数据库做映射
 */
@Entity(tableName = "replay_data")
data class ReplayDataBean(
    @PrimaryKey
    @ColumnInfo
    var categoryId: Long,
    @ColumnInfo
    var timestamp: Long,
    @ColumnInfo
    var data: String
)
