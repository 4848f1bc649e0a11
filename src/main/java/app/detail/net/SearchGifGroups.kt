/*
 * Requests one page of GIF groups: invoke() posts the page index and size in a GifGroupBody and
 * returns dataConvert().
 */
package app.detail.net

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.requestbody.GifGroupBody
import com.valtemex.melody.utils.extension.dataConvert

class SearchGifGroups(private val pageIndex: Int, private val pageSize: Int) {
    suspend operator fun invoke() = RequestManager.getInstance().apiService.searchGifGroupList(GifGroupBody(pageIndex, pageSize)).dataConvert()
}
