/*
 * Fetches the remained top number for one id as a WrapResult; the id is fixed at construction, so
 * each instance always queries the same item.
 */
package app.dorsaren.silentzone.requests

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.RemainedNumberBean
import com.valtemex.melody.utils.extension.dataConvert

class RemainedTopNumberRequest(private val id: Long) {

    suspend operator fun invoke(): WrapResult<RemainedNumberBean> = RequestManager.getInstance().apiService.getRemainedTopNumber(id).dataConvert()

}
