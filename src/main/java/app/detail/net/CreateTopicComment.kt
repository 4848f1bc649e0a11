/*
 * Posts one topic comment: invoke() copies the stored fields into a new SendPostMessageBody,
 * passes that body as its toString() text into a TopicCommentBody with the topic and comment ids,
 * sets replyTo, sends it through createTopicComment and returns the dataConvert() result. Each
 * call builds a fresh body from the fields, so the same instance can be invoked more than once.
 */
package app.detail.net

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.model.StateInfoBean
import com.valtemex.melody.api.restapi.model.WebData
import com.valtemex.melody.api.restapi.requestbody.MentionUser
import com.valtemex.melody.api.restapi.requestbody.SendPostMessageBody
import com.valtemex.melody.api.restapi.requestbody.TopicCommentBody
import com.valtemex.melody.utils.extension.dataConvert
import kotlin.jvm.internal.Ref

class CreateTopicComment(
    private val topicId: Long,
    private val commentId: Long,
    private val mentionUsers: List<MentionUser>?,
    private val images: List<SendPostMessageBody.MediaBean>?,
    private val audios: List<SendPostMessageBody.Audio>?,
    private val typeRef: Ref.IntRef,
    private val text: String?,
    private val videos: List<SendPostMessageBody.MediaBean>?,
    private val link: WebData?,
    private val state: StateInfoBean.State?,
    private val replyTo: Long
) {
    suspend operator fun invoke() = RequestManager.getInstance().apiService.createTopicComment(
        TopicCommentBody(
            topicId,
            commentId,
            // empty lists are sent as null
            SendPostMessageBody().apply {
                // The isEmpty() == true test is false for a null list, so null passes through
                // unchanged; only a non-empty list is sent as is.
                this.atUsers = if(mentionUsers?.isEmpty() == true) null else mentionUsers
                this.images = if(this@CreateTopicComment.images?.isEmpty() == true) null else this@CreateTopicComment.images
                this.audios = if(this@CreateTopicComment.audios?.isEmpty() == true) null else this@CreateTopicComment.audios
                // The Ref is read when invoke() runs, not at construction, so a type set on it
                // later is the one sent.
                this.type = typeRef.element
                this.text = this@CreateTopicComment.text
                this.videos = if(this@CreateTopicComment.videos?.isEmpty() == true) null else this@CreateTopicComment.videos
                this.link = this@CreateTopicComment.link
                this.state = this@CreateTopicComment.state
            }.toString()
        ).apply {
            this.replyTo = this@CreateTopicComment.replyTo
        }
    ).dataConvert()
}
