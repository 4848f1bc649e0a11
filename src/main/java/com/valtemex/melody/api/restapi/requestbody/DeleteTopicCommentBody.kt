package com.valtemex.melody.api.restapi.requestbody

/**
 * 删除回复
 */
data class DeleteTopicCommentBody(
    val spaceId: Long,
    val postId: Long,
    val commentId: Long
)
