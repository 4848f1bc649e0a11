/*
 * Fetches one page of comments on a post in a space; unlike the timed variant, no sinceTime is
 * passed in the body.
 */
package app.detail.net

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.CommentListBean
import com.valtemex.melody.api.restapi.requestbody.CommentPostBody
import com.valtemex.melody.utils.extension.dataConvert

/**
 * Page number and page size go into the request body unchecked, and the reply passes through
 * dataConvert to become a WrapResult of the comment list.
 */
suspend fun topicCommentListFetch(
    spaceId:Long,
    postId:Long,
    pageNo:Int,
    pageSize:Int): WrapResult<CommentListBean> =
    RequestManager.getInstance().apiService.getTopicCommentList(CommentPostBody(
        spaceId = spaceId,
        postId = postId,
        pageNo = pageNo,
        pageSize = pageSize
    ))
        .dataConvert()
