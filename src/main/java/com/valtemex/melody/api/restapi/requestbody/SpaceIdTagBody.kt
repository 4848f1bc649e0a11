/*
 * Pairs a space id with a name string; neither value has a default.
 */
package com.valtemex.melody.api.restapi.requestbody

data class SpaceIdTagBody(
    val spaceId: Long,
    val name: String,
)
