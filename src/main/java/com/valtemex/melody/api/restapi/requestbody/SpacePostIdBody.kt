/*
 * Immutable value holding a space id; post id and position both default to zero.
 */
package com.valtemex.melody.api.restapi.requestbody

data class SpacePostIdBody(
    val spaceId: Long,
    val postId: Long = 0,
    val position: Int = 0
)
