/*
 * Cancels a comment like by posting the comment and topic ids in one body and converting the reply
 * through dataConvert.
 */
package app.detail.net

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.requestbody.LikeTopicCommentBody
import com.valtemex.melody.utils.extension.dataConvert

/**
 * 取消帖子评论点赞
 */
internal suspend fun cancelCommentLikeCall(commentId: Long, topicId: Long) = RequestManager.getInstance().apiService.run {
    cancelLikeTopicComment(LikeTopicCommentBody(commentId, topicId)).dataConvert()
}
