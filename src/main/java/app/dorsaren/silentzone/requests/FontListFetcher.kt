/*
 * Loads the font list from the shared API service and returns the converted response as a
 * WrapResult of FontListBean. It takes no input.
 */
package app.dorsaren.silentzone.requests

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.FontListBean
import com.valtemex.melody.utils.extension.dataConvert

class FontListFetcher() {
    suspend fun fetch(): WrapResult<FontListBean>{
        val apiService = RequestManager.getInstance().apiService
        return apiService.getFontList().dataConvert()
    }
}
