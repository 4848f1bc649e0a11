/*
 * Fetches one page of a topic list. The paging fields (page, pageSize, cursor, lastId) and
 * sortType go into a SpacePostBody for the given objectID.
 */
package app.detail.net

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.requestbody.SpacePostBody
import com.valtemex.melody.utils.extension.dataConvert

/**
 * 请求帖子列表，page 同时传给 dataConvert
 */
internal suspend fun topicListCall(objectID: Long, page: Int, pageSize: Int, cursor: Long, sortType: Int, lastId: Long)
        = RequestManager.getInstance().apiService.run {
    getTopicList(SpacePostBody(objectID, page, pageSize, cursor, sortType, lastId)).dataConvert(page)
}
