/*
 * Sends a topic message through sendTopicMsg; the SendTopicBody gets 0L in the slot where
 * SendTimingTopic puts sendTime.
 */
package app.detail.net

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.requestbody.SendTopicBody
import com.valtemex.melody.utils.extension.dataConvert

class SendTopicMessage(private val id: Long, private val text: String) {
    suspend operator fun invoke() = RequestManager.getInstance().apiService.sendTopicMsg(
        SendTopicBody(id, text, 0L)
    ).dataConvert()
}
