package com.valtemex.melody.api.restapi.requestbody

/**
 * 动态详情评论列表
 */
data class CommentPostBody(val spaceId: Long, val postId: Long, val orderBy: Int, val pageNo: Int, val commentId: Long = 0L)
