/*
 * Pairs a required space id with a required timing post id.
 */
package com.valtemex.melody.api.restapi.requestbody

data class SpaceTimingBody(
    val spaceId: Long,
    val timingPostId: Long
)
