/*
 * Fetches the share QR codes for one szone.
 */
package app.dorsaren.silentzone.requests

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.QrCodeBean
import com.valtemex.melody.api.restapi.requestbody.SzoneId
import com.valtemex.melody.utils.extension.dataConvert

class SzoneShareQrCodesRequest(private val id:Long) {

    /**
     * Here the id is wrapped in SzoneId, whereas ShareUrlRequest wraps its id in SzoneIdBody,
     * before the value reaches the service.
     */
    suspend operator fun invoke(): WrapResult<QrCodeBean> =RequestManager.getInstance().apiService.szoneShareQrcodes(SzoneId(id)).dataConvert()
}
