/*
 * Fetches one page of posts in a space, narrowed by the filter, content type, tag and visibility
 * fields copied out of a FilterData.
 */
package app.detail.net

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.PostListBean
import com.valtemex.melody.api.restapi.model.detail.FilterData
import com.valtemex.melody.api.restapi.requestbody.SpacePostFilterBody
import com.valtemex.melody.utils.extension.dataConvert

/**
 * noTag sets two fields together: when true, tagName is null and forceAll is true; when false, the
 * tag name is sent and forceAll is false. The other filter fields pass through unchanged.
 */
suspend fun topicListByFilterFetch(spaceId:Long,pageNo:Int,pageSize:Int,filterData: FilterData): WrapResult<PostListBean> =
    RequestManager.getInstance().apiService.getTopicListByFilter(SpacePostFilterBody(
        spaceId = spaceId,
        pageNo = pageNo,
        pageSize = pageSize,
        filter = filterData.filter,
        contentType = filterData.contentType,
        // no tag name is sent when filtering for untagged posts
        tagName = if (filterData.noTag) null else filterData.tagName,
        visibleScope = filterData.visibleScope,
        forceAll = filterData.noTag
    ))
        .dataConvert()
