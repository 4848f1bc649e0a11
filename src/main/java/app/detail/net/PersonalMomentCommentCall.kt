/*
 * Posts a comment on a personal moment. The text, mentions, images and type are packed into a
 * SendPostMessageBody, whose toString() result is wrapped with the post id in a PersonalMomentBody
 * for createPersonalTopicComment.
 */
package app.detail.net

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.requestbody.MentionUser
import com.valtemex.melody.api.restapi.requestbody.PersonalMomentBody
import com.valtemex.melody.api.restapi.requestbody.SendPostMessageBody
import com.valtemex.melody.utils.extension.dataConvert

internal suspend fun personalMomentCommentCall(postID: Int,
                                               text: String,
                                               atUsers: List<MentionUser>?,
                                               images: List<SendPostMessageBody.MediaBean>?,
                                               type: Int) = RequestManager.getInstance().apiService.run {
    (createPersonalTopicComment(
        (SendPostMessageBody()).also {
            it.text = text
            it.atUsers = atUsers
            // Null or empty lists are passed on as given, unlike topicCommentCall, which turns
            // empty ones into null.
            it.images = images
            it.type = type
            it.text = text
        }.toString()
            .let { PersonalMomentBody(it, postID) })
    ).dataConvert()
}
