/*
 * Reports a visit for one szone by wrapping its Long id in a SzoneId body. It returns the
 * converted result as an untyped WrapResult.
 */
package app.dorsaren.silentzone.requests

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.requestbody.SzoneId
import com.valtemex.melody.utils.extension.dataConvert

class VisitNumberUpdater(val szoneId: Long) {
    suspend fun update() : WrapResult<Any>{
        val apiService = RequestManager.getInstance().apiService
        val id = SzoneId(szoneId)
        return apiService.updateVisitNumber(id).dataConvert()
    }
}
