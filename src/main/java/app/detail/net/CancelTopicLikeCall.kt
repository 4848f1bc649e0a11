/*
 * Cancels a topic like: the topic id and target user id go into a TopicBody that is sent to
 * likeCancelTopic.
 */
package app.detail.net

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.requestbody.TopicBody
import com.valtemex.melody.utils.extension.dataConvert

/**
 * 取消帖子点赞
 */
internal suspend fun cancelTopicLikeCall(targetID: Long, targetUserId: Long) = RequestManager.getInstance().apiService.run {
    likeCancelTopic(TopicBody(targetID, targetUserId)).dataConvert()
}
