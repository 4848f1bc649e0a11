/*
 * Requests the share URL for one szone by id.
 */
package app.dorsaren.silentzone.requests

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.ShareUrlBean
import com.valtemex.melody.api.restapi.requestbody.SzoneIdBody
import com.valtemex.melody.utils.extension.dataConvert

class ShareUrlRequest(private val id:Long) {

    /**
     * The id is wrapped in SzoneIdBody before the service call, and the service result then passes
     * through dataConvert to become a WrapResult.
     */
    suspend operator fun invoke(): WrapResult<ShareUrlBean> =
        RequestManager.getInstance().apiService.getSzoneShareUrl(SzoneIdBody(id)).dataConvert()
}
