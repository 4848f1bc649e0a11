/*
 * Pairs a spaceId with an iconId, both as Long identifiers.
 */
package com.valtemex.melody.api.restapi.requestbody

data class FloatingImageBody(
    val spaceId: Long,
    val iconId: Long
)
