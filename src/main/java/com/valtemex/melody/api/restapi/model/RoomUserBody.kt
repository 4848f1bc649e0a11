/*
 * Immutable pair of room id and RTC uid; as a data class, equality compares both values.
 */
package com.valtemex.melody.api.restapi.model

data class RoomUserBody(
    val roomId: Long,    //房间id
    val rtcUid: Int      //roomId和rtcUid组合
)
