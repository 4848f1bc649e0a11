/*
 * Fetches one page of posts of a given type in a space, bounded by a sinceTime, and returns the
 * converted reply as a WrapResult.
 */
package app.detail.net

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.PostListBean
import com.valtemex.melody.api.restapi.requestbody.SpacePostBody
import com.valtemex.melody.utils.extension.dataConvert

/**
 * Unlike the other fetches, this one also hands postType to dataConvert. The first three body
 * arguments are positional, so their order must match SpacePostBody's constructor.
 */
suspend fun topicListFetch(spaceId:Long,postType:Int,pageNo:Int,pageSize:Int,sinceTime:Long): WrapResult<PostListBean> =
    RequestManager.getInstance().apiService.getTopicList(SpacePostBody(spaceId,postType,pageNo,sinceTime = sinceTime, pageSize = pageSize))
        .dataConvert(postType)
