/*
 * Loads the like effect candidates from the shared API service and returns them, converted by
 * dataConvert, as a WrapResult of JalmeRioListBean.
 */
package app.dorsaren.silentzone.requests

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.JalmeRioListBean
import com.valtemex.melody.utils.extension.dataConvert

class LikeEffectStyleFetcher() {
    suspend fun fetch(): WrapResult<JalmeRioListBean>{
        val apiService = RequestManager.getInstance().apiService
        return apiService.getLikeEffectCandidates().dataConvert()
    }
}
