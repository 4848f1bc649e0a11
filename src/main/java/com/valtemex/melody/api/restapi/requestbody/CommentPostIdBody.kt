/*
 * Identifies a post within a space, with commentId defaulting to 0L.
 */
package com.valtemex.melody.api.restapi.requestbody

data class CommentPostIdBody(val spaceId: Long, val postId: Long, val commentId: Long = 0L)
