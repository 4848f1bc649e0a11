/*
 * Sends the given SzoneCreateBody unchanged to the detail update endpoint. The result is typed as
 * a WrapResult of Any, so callers get no typed payload back.
 */
package app.dorsaren.silentzone.requests

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.requestbody.SzoneCreateBody
import com.valtemex.melody.utils.extension.dataConvert

class SzoneDetailUpdater(val szoneCreateBody: SzoneCreateBody) {
    suspend fun update(): WrapResult<Any>{
        val apiService = RequestManager.getInstance().apiService
        return apiService.updateSzoneDetailInfo(szoneCreateBody).dataConvert()
    }
}
