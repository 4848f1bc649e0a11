/*
 * Requests decoration candidates for an id, type and page, and adds the current level of the view
 * model's shop decoration page loader to the DecoTypeBody.
 */
package app.dorsaren.silentzone.requests

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.shop.ShopDecoListBean
import com.valtemex.melody.api.restapi.requestbody.DecoTypeBody
import com.valtemex.melody.utils.extension.dataConvert

class DecorationCandidatesFetcher(val id: Long,val type: Int, val page: Int, val viewModel: SilentZoneViewModel) {
    suspend fun fetch(): WrapResult<ShopDecoListBean>{
        // The level is read when fetch runs, not when the fetcher is built.
        val apiService = RequestManager.getInstance().apiService
        return apiService.postDecorationCandidates(DecoTypeBody(
            id, type, page, viewModel.shopDecoPageLoader.level
        )).dataConvert()
    }
}
