package com.valtemex.melody.api.restapi.requestbody

/**
 * 关键字搜索请求参数
 */
data class KeywordPageBody(
    val keyword: String,
    val pageNo: Int,
)
