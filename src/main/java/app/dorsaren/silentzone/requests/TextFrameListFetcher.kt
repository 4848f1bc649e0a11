/*
 * Loads the text frame list from the shared API service and returns the converted response as a
 * WrapResult of PostBgList.
 */
package app.dorsaren.silentzone.requests

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.PostBgList
import com.valtemex.melody.utils.extension.dataConvert

class TextFrameListFetcher() {
    suspend fun fetch(): WrapResult<PostBgList>{
        val apiService = RequestManager.getInstance().apiService
        return apiService.getTextFrameList().dataConvert()
    }
}
