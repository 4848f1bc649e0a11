/*
 * Pairs a post id with a comment id, both nullable Longs that start as null.
 */
package com.valtemex.melody.api.restapi.model

class PostCommentIdBean {
    var postId: Long? = null     //帖子id
    var commentId: Long? = null  //评论id
}
