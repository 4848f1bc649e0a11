/*
 * Room entity for the first_view table, holding one row per id with a timestamp and an
 * isFollowShown flag.
 */
package com.valtemex.melody.utils.db.detail

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "first_view")
class FirstViewBean() {
    @PrimaryKey
    @ColumnInfo
    var id: Long = 0

    @ColumnInfo
    var timestamp: Long = 0

    @ColumnInfo
    var isFollowShown: Boolean = false

    @Ignore
    constructor(id: Long, timestamp: Long, isFollowShown: Boolean) : this() {
        this.id = id
        this.timestamp = timestamp
        this.isFollowShown = isFollowShown
    }
}
