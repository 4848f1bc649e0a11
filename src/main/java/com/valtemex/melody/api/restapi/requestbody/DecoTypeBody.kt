package com.valtemex.melody.api.restapi.requestbody

/**
 * location and decorationType are plain Ints; codes outside those listed are not rejected.
 */
data class DecoTypeBody(
    val spaceId: Long,
    // 动态相册兑换获得的位置 1 社区首页，2 动态详情页
    val location: Int,
    // 装饰品类型 1-头像框，2-空间背景
    val decorationType: Int,
    val pageNo: Int
)
