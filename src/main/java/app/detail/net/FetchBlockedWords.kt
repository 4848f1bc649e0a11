/*
 * Fetches a space's blocked words by posting its id in a SpaceIdBody and returning the
 * dataConvert() result.
 */
package app.detail.net

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.requestbody.SpaceIdBody
import com.valtemex.melody.utils.extension.dataConvert

class FetchBlockedWords(private val spaceId: Long) {
    suspend operator fun invoke() = RequestManager.getInstance().apiService.postGetBlockedWords(SpaceIdBody(spaceId)).dataConvert()
}
