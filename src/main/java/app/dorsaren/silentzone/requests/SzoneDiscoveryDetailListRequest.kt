/*
 * Fetches one page of the szone discovery list.
 */
package app.dorsaren.silentzone.requests

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.SzoneDetailListBean
import com.valtemex.melody.utils.extension.dataConvert

//分区发现列表详情
class SzoneDiscoveryDetailListRequest(private val page: Int, private val cursor: Long) {

    /**
     * Page and cursor are fixed at construction, so fetching a further page needs a new instance
     * built with the new values.
     */
    suspend operator fun invoke(): WrapResult<SzoneDetailListBean> =
        RequestManager.getInstance().apiService.getSzoneDiscoveryList(page, cursor).dataConvert()

}
