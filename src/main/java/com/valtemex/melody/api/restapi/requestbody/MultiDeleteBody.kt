/*
 * Pairs a space ID with a list of post IDs as one read-only value.
 */
package com.valtemex.melody.api.restapi.requestbody

data class MultiDeleteBody(
        val spaceId: Long,
        val postIds: List<Long>
)
