package com.valtemex.melody.api.restapi.requestbody

/**
 * 动态详情评论列表
 */
data class CommentPostBody(val spaceId: Long, val postId: Long, val orderBy: Int = 0, val pageNo: Int, val commentId: Long = 0L,
                           val pageSize: Int? = null, val sinceTime: Long? = null)
