/*
 * Immutable pairing of an Int platform with a roomId Long.
 */
package com.valtemex.melody.api.restapi.requestbody

data class ShareSuccessEventBody(
    val platform: Int,
    val roomId: Long
)
