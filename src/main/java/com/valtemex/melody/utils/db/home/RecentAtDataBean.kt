package com.valtemex.melody.utils.db.home

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 建立实体类用于和数据库做映射
 */
@Entity(tableName = "recent_at")
data class RecentAtDataBean(
    @PrimaryKey
    @ColumnInfo
    var userId: Long,
    @ColumnInfo
    var slothId: String,
    @ColumnInfo
    var nickname: String,
    @ColumnInfo
    var avatar: String,
    @ColumnInfo
    var timestamp: Long,
    @ColumnInfo
    var aiPoint: Int
)
