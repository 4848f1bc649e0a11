package com.valtemex.melody.api.restapi.requestbody

/**
 * 点赞话题评论
 */
data class LikeTopicCommentBody(
    val spaceId: Long,//话题评论者id
    val commentId: Long,//评论id
)
