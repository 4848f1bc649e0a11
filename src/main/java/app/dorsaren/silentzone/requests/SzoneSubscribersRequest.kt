/*
 * Fetches one page of subscribers for a szone.
 */
package app.dorsaren.silentzone.requests

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.SzoneSubscriers
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.utils.extension.dataConvert

class SzoneSubscribersRequest(private val id: Long, private val page: Int) {

    /**
     * The id and page go to the service as separate arguments, and each page needs its own
     * instance.
     */
    suspend operator fun invoke(): WrapResult<SzoneSubscriers> =
        RequestManager.getInstance().apiService.getSzoneSubscribers(id, page).dataConvert()
}
