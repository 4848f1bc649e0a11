/*
 * Posts a search to the small talk search endpoint and returns the converted post list. It sends
 * first, second and keyword, in that order, in a LastPostSearchBody.
 */
package app.dorsaren.silentzone.requests

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.PostListBean
import com.valtemex.melody.api.restapi.requestbody.LastPostSearchBody
import com.valtemex.melody.utils.extension.dataConvert

class PostSearchFetcher(val first: Long, val second: Long, val keyword: String) {
    suspend fun fetch(): WrapResult<PostListBean>{
        val apiService = RequestManager.getInstance().apiService
        return apiService.postSmallTalkSearch(LastPostSearchBody(
            first, second, keyword
        )).dataConvert()
    }
}
