package com.valtemex.melody.api.restapi.requestbody

/**
 * 最后一条消息id
 */
data class LastIdBody(
    val lastId: Long,
)
