/*
 * Fetches suggested topics as a ContentBean; it needs no input, and the service result passes
 * through dataConvert into a WrapResult.
 */
package app.dorsaren.silentzone.requests

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.ContentBean
import com.valtemex.melody.utils.extension.dataConvert

class SuggestTopicRequest {

    suspend operator fun invoke(): WrapResult<ContentBean> =RequestManager.getInstance().apiService.getSuggestTopic().dataConvert()
}
