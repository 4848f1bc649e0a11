/*
 * Makes the same comment-list request as topicCommentListFetch, with a sinceTime value also set in
 * the request body.
 */
package app.detail.net

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.CommentListBean
import com.valtemex.melody.api.restapi.requestbody.CommentPostBody
import com.valtemex.melody.utils.extension.dataConvert

/**
 * Shares getTopicCommentList and CommentPostBody with the untimed variant and differs only in
 * supplying sinceTime, so a change to the body's fields affects both fetches.
 */
suspend fun topicCommentListWithTimeFetch(
    spaceId:Long,
    postId:Long,
    pageNo:Int,
    pageSize:Int,
    sinceTime:Long): WrapResult<CommentListBean> =
    RequestManager.getInstance().apiService.getTopicCommentList(CommentPostBody(
        spaceId = spaceId,
        postId = postId,
        pageNo = pageNo,
        pageSize = pageSize,
        sinceTime = sinceTime
    ))
    .dataConvert()
