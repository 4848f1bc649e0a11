/*
 * Holds a space id, a post id and content, plus a mutable replyTo set after construction.
 */
package com.valtemex.melody.api.restapi.requestbody

data class TopicCommentBody(val spaceId: Long, val postId: Long, val content: String) {
    /**
     * Because it is declared in the body, replyTo is left out of equals, hashCode, toString and
     * copy, and it starts at 0.
     */
    var replyTo: Long = 0
}
