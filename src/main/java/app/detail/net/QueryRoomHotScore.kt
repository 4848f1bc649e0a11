/*
 * Queries a room's hot score by posting its id in a RoomBody; invoke() returns the dataConvert()
 * result.
 */
package app.detail.net

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.requestbody.RoomBody
import com.valtemex.melody.utils.extension.dataConvert

class QueryRoomHotScore  (private val roomId: Long) {
    suspend operator fun invoke() = RequestManager.getInstance().apiService.getRoomHotScore(RoomBody(roomId)).dataConvert()
}
