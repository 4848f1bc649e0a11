/*
 * Asks the API service for the share URL of a room, identified only by its id, and converts the
 * reply into a WrapResult.
 */
package app.detail.net

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.ShareUrlBean
import com.valtemex.melody.api.restapi.requestbody.RoomBody
import com.valtemex.melody.utils.extension.dataConvert

suspend fun roomShareUrlFetch(roomId:Long): WrapResult<ShareUrlBean> =
    RequestManager.getInstance().apiService.getShareUrl(RoomBody(roomId)).dataConvert()
