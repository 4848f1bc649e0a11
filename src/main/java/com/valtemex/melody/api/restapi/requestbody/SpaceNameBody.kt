/*
 * Pairs a space id with a name; both values are required on construction.
 */
package com.valtemex.melody.api.restapi.requestbody

data class SpaceNameBody(
    val spaceId: Long,
    val name: String,
)
