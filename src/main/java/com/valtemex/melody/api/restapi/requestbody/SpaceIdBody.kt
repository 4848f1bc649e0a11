/*
 * Wraps a single space id as the only value of this class.
 */
package com.valtemex.melody.api.restapi.requestbody

data class SpaceIdBody(
    val spaceId: Long,
)
