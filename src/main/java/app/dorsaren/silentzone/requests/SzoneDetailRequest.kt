/*
 * Loads the detail of one szone by its id.
 */
package app.dorsaren.silentzone.requests

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import com.valtemex.melody.utils.extension.dataConvert

//分区详情
class SzoneDetailRequest(private val id: Long) {

    /**
     * The request manager is looked up on each call, so invoking the same instance again repeats
     * the request with the same id.
     */
    suspend operator fun invoke(): WrapResult<SzoneDetailBean> = RequestManager.getInstance().apiService.getSzoneDetail(id).dataConvert()
}
