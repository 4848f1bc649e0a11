/*
 * Holds space and post ids, and style falls back to 0 when the caller omits it.
 */
package com.valtemex.melody.api.restapi.requestbody

data class TopicBody(val spaceId: Long, val postId: Long, val style: Int = 0)
