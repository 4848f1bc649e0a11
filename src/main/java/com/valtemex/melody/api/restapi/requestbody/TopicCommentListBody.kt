/*
 * Holds a post id, a content string and a page number together.
 */
package com.valtemex.melody.api.restapi.requestbody

data class TopicCommentListBody(val postId: Long,
                                val content: String,
                                val page: Int)
