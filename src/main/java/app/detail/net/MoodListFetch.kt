/*
 * Requests one page of the mood list from the API service by page number and returns the converted
 * reply as a WrapResult.
 */
package app.detail.net

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.StateInfoBean
import com.valtemex.melody.api.restapi.requestbody.PageNoBody
import com.valtemex.melody.utils.extension.dataConvert

suspend fun moodListFetch(pageNo: Int): WrapResult<StateInfoBean> = RequestManager.getInstance().apiService.getMoodList(PageNoBody(pageNo)).dataConvert()
