package com.valtemex.melody.api.restapi.requestbody

/**
 * 邀请上麦请求数据
 */
data class InvateOpenMicBody(
    val roomId: Long,   //房间ID
    val userId: Long,   //邀请用户ID
    val msg:String      //消息
)
