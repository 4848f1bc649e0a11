/*
 * Fetches one page of a space's blocked users by posting the space id and page in a
 * SpaceBlockPageBody, returning dataConvert().
 */
package app.detail.net

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.requestbody.SpaceBlockPageBody
import com.valtemex.melody.utils.extension.dataConvert

class FetchBlockedUsers(private val spaceId: Long, private val page: Int) {
    suspend operator fun invoke() = RequestManager.getInstance().apiService.postBlockedUsers(SpaceBlockPageBody(spaceId, page)).dataConvert()
}
