/*
 * Reports a successful share: invoke() posts the type and id in a ShareSuccessEventBody and
 * returns the dataConvert() result.
 */
package app.detail.net

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.requestbody.ShareSuccessEventBody
import com.valtemex.melody.utils.extension.dataConvert

class ReportShareSuccess(private val type: Int, private val id: Long) {
    suspend operator fun invoke() = RequestManager.getInstance().apiService.reportShareSuccess(ShareSuccessEventBody(type, id)).dataConvert()
}
