/*
 * Groups a space ID, a list of post IDs and a list of tag strings into one read-only value.
 */
package com.valtemex.melody.api.restapi.requestbody

data class MultiAddTagBody(
        val spaceId: Long,
        val postIds: List<Long>,
        val tags: List<String>
)
