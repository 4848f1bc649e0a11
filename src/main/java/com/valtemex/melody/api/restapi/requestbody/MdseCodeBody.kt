package com.valtemex.melody.api.restapi.requestbody

/**
 * 商品码列表
 */
data class MdseCodeBody constructor(
    val codes: List<String>,//商品码
)
