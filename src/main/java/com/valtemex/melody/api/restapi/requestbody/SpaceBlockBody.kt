/*
 * Holds a space id, blocked user id and two integer codes.
 */
package com.valtemex.melody.api.restapi.requestbody

data class SpaceBlockBody(
    val spaceId: Long,
    val blockedUserId: Long,
    val periodType: Int,
    val type: Int,
)
