package com.valtemex.melody.api.restapi.requestbody

/**
 * 勋章ID
 */
data class MedalIdBody(
    val id:Long,
)
