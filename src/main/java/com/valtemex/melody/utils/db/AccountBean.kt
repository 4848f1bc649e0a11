/*
 * Room entity for the account table, with a UserInfo extension that builds a row from a login.
 */
package com.valtemex.melody.utils.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.valtemex.melody.account.UserInfo

@Entity(tableName = "account")
class AccountBean(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo
    var id: Long?,

    @ColumnInfo
    var userId: Long,

    @ColumnInfo
    var nickName: String,

    @ColumnInfo
    var avatar: String,

    @ColumnInfo
    var token: String,

    @ColumnInfo
    var loginTime: Long)

/**
 * Passes userId as both id and userId, so a user's row has the user id as its primary key.
 */
fun UserInfo.convertToAccountBean(token: String, loginTime: Long) = AccountBean(
    userId, userId, nickname, avatar, token, loginTime
)
