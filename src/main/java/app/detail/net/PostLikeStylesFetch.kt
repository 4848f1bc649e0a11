/*
 * Fetches the like styles of a single post in a space, sending both ids together in one request
 * body and converting the reply into a WrapResult.
 */
package app.detail.net

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.detail.PostLikeStylesBean
import com.valtemex.melody.api.restapi.requestbody.SpacePostIdBody
import com.valtemex.melody.utils.extension.dataConvert

suspend fun postLikeStylesFetch(spaceId:Long,postId:Long): WrapResult<PostLikeStylesBean> = RequestManager.getInstance().apiService.getPostLikeStyles(SpacePostIdBody(spaceId = spaceId, postId = postId)).dataConvert()
