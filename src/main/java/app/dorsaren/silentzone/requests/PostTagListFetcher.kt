/*
 * Fetches posts for a tag given by id and name. It sends the level of the view model's post list
 * page loader along with them in a TagNamePageBody.
 */
package app.dorsaren.silentzone.requests

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.PostListBean
import com.valtemex.melody.api.restapi.requestbody.TagNamePageBody
import com.valtemex.melody.utils.extension.dataConvert

class PostTagListFetcher(val id: Long, val name: String, val viewModel: SilentZoneViewModel) {
    suspend  fun fetch(): WrapResult<PostListBean>{
        val apiService = RequestManager.getInstance().apiService
        // The level is read at call time, so each fetch sends the loader's current level.
        return apiService.getPostListByTag(TagNamePageBody(
            id, name, viewModel.postListPageLoader.level
        )).dataConvert()
    }
}
