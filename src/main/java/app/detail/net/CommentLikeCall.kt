/*
 * Likes a topic comment by building the same LikeTopicCommentBody that the cancel call uses, but
 * sending it to likeTopicComment instead.
 */
package app.detail.net

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.requestbody.LikeTopicCommentBody
import com.valtemex.melody.utils.extension.dataConvert

/**
 * 帖子评论点赞
 * @param commentId 评论id
 * @param topicId 评论 topicId
 */
internal suspend fun commentLikeCall(commentId: Long, topicId: Long) = RequestManager.getInstance().apiService.run {
    likeTopicComment(LikeTopicCommentBody(commentId, topicId)).dataConvert()
}
