/*
 * Sends a reply to a topic. The content fields are gathered in a SendPostMessageBody, and its
 * toString() result becomes the payload of a TopicCommentBody along with the topic and reply ids.
 * The reply is then converted into a SentCommentsBean.
 */
package app.detail.net

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.model.SentCommentsBean
import com.valtemex.melody.api.restapi.model.StateInfoBean
import com.valtemex.melody.api.restapi.model.WebData
import com.valtemex.melody.api.restapi.requestbody.MentionUser
import com.valtemex.melody.api.restapi.requestbody.SendPostMessageBody
import com.valtemex.melody.api.restapi.requestbody.TopicCommentBody
import com.valtemex.melody.utils.extension.dataConvert

internal suspend fun topicCommentCall(topicId: Long,
                                      replyId: Long,
                                      atUsers: List<MentionUser>? = null,
                                      images: List<SendPostMessageBody.MediaBean>? = null,
                                      audios: List<SendPostMessageBody.Audio>? = null,
                                      videos: List<SendPostMessageBody.MediaBean>? = null,
                                      type: Int,
                                      text: String,
                                      state: StateInfoBean.State?,
                                      link: WebData?) = RequestManager.getInstance().apiService.run {
    SendPostMessageBody().also {
        // 空列表不上传
        it.atUsers = atUsers.let { list -> if (list.isNullOrEmpty()) null else list }
        // isNullOrEmpty maps both a null list and an empty list to null, while a non-empty list is
        // kept as the same instance; for example, an empty images list ends up as null.
        it.images = images.let { list -> if (list.isNullOrEmpty()) null else list }
        it.audios = audios.let { list -> if (list.isNullOrEmpty()) null else list }
        it.videos = videos.let { list -> if (list.isNullOrEmpty()) null else list }
        it.type = type
        it.text = text
        // state and link are copied as given, so a null value for either stays null in the body.
        it.state = state
        it.link = link
    }.let { createTopicComment(TopicCommentBody(topicId, replyId, it.toString())).dataConvert<SentCommentsBean>() }
}
