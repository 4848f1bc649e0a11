/*
 * Schedules a topic message: invoke() posts id, text and sendTime in a SendTopicBody to
 * sendTimingTopicMsg and returns the dataConvert() result.
 */
package app.detail.net

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.requestbody.SendTopicBody
import com.valtemex.melody.utils.extension.dataConvert

class SendTimingTopic  (private val id: Long, private val text: String, private val sendTime: Long) {
    suspend operator fun invoke() = RequestManager.getInstance().apiService.sendTimingTopicMsg(
        SendTopicBody(id, text, sendTime)
    ).dataConvert()
}
