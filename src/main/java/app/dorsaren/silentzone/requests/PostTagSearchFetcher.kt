/*
 * Searches tags by id and name. It sends the current level of the view model's post tag page
 * loader in a NamePageBody and returns a WrapResult of PostTagListBean.
 */
package app.dorsaren.silentzone.requests

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.PostTagListBean
import com.valtemex.melody.api.restapi.requestbody.NamePageBody
import com.valtemex.melody.utils.extension.dataConvert

class PostTagSearchFetcher(val id: Long, val name: String,val viewModel: SilentZoneViewModel) {
    suspend fun fetch(): WrapResult<PostTagListBean>{
        val apiService = RequestManager.getInstance().apiService
        return apiService.searchTag(NamePageBody(
            id, name, viewModel.postTagPageLoader.level
        )).dataConvert()
    }
}
