package com.valtemex.melody.api.restapi.requestbody

/**
 * 购买商品请求参数
 */
data class MdseBody(
    val mdseId: Long,
    /// 商品数量
    val mdseNum: Int,
)
