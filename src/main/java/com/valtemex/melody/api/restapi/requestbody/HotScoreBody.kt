package com.valtemex.melody.api.restapi.requestbody

/**
 * 房间热度值请求参数
 */
data class HotScoreBody(
    val roomId: Long,   //房间ID
    val count:Int,  //热度值增加数量
)
