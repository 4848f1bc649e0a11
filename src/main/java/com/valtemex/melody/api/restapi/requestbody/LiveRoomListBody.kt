package com.valtemex.melody.api.restapi.requestbody

/**
 * 直播房间列表请求
 */
data class LiveRoomListBody(
    val Status: Int,    // 房间状态
    val Page: Int, // 页码
)
