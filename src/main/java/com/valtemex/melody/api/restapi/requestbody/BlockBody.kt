/*
 * Request body with a user id, a nullable single type and a nullable list of types.
 */
package com.valtemex.melody.api.restapi.requestbody

data class BlockBody(
    val userId: Long,
    val type: Int?,
    val types: MutableList<Int>?
)
