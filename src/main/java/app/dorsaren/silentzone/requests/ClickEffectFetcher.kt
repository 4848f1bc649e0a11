/*
 * Fetches the click effect candidates from the shared API service and returns the response,
 * converted by dataConvert, as a WrapResult of ClickEffectBean.
 */
package app.dorsaren.silentzone.requests

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.ClickEffectBean
import com.valtemex.melody.utils.extension.dataConvert

class ClickEffectFetcher() {
    suspend fun fetch(): WrapResult<ClickEffectBean>{
        val apiService = RequestManager.getInstance().apiService
        return apiService.getClickEffectCandidates().dataConvert()
    }
}
