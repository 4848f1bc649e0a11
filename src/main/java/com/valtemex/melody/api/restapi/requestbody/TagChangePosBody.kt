package com.valtemex.melody.api.restapi.requestbody

// 修改标签位置
data class TagChangePosBody(
    val foreTag: String?,
    val currentTag: String,
    val spaceId: Long
)
