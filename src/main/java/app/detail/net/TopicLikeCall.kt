/*
 * Likes a topic. Unlike the cancel call, its TopicBody also carries viewType alongside the topic
 * id and the target user id.
 */
package app.detail.net

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.requestbody.TopicBody
import com.valtemex.melody.utils.extension.dataConvert

/**
 * 帖子点赞
 * @param topicId 帖子id
 * @param targetUserId 目标用户id
 */
internal suspend fun topicLikeCall(topicId: Long, targetUserId: Long, viewType: Int) =
    RequestManager.getInstance().apiService.run {
        likeTopic(TopicBody(topicId, targetUserId, viewType)).dataConvert()
    }
