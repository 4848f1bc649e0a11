/*
 * Holds a blocked user id and space id; type defaults to 1.
 */
package com.valtemex.melody.api.restapi.requestbody

data class SpaceBlockUserBody(
    val blockedUserId: Long,
    val spaceId: Long,
    val type: Int = 1,
)
