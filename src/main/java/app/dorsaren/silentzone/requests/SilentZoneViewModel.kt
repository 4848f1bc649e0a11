package app.dorsaren.silentzone.requests

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.AvatarFrameListBean
import com.valtemex.melody.api.restapi.model.PostTagBean
import com.valtemex.melody.api.restapi.model.PostTagListBean
import com.valtemex.melody.api.restapi.model.SzoneIdBean
import com.valtemex.melody.api.restapi.requestbody.ShareFinishBody
import com.valtemex.melody.api.restapi.requestbody.SpaceIdBody
import com.valtemex.melody.api.restapi.requestbody.SpaceNameBody
import com.valtemex.melody.api.restapi.requestbody.SzoneCreateBody
import com.valtemex.melody.api.restapi.requestbody.SzoneId
import com.valtemex.melody.api.restapi.requestbody.SzoneIdBody
import com.valtemex.melody.api.restapi.requestbody.UpdateItemBody
import com.valtemex.melody.api.restapi.requestbody.UpdateItemListBody
import com.valtemex.melody.utils.extension.dataConvert

/**
 * Each call wraps one apiService request in dataConvert and returns its WrapResult; no state is
 * kept between calls.
 */
class SilentZoneViewModel {
    suspend fun getTagDetail(spaceId: Long,tagName:String): WrapResult<PostTagBean> {
        // The service is looked up on every call rather than cached in a field.
        val service = RequestManager.getInstance().apiService
        return dataConvert(service.getTagDetail(SpaceNameBody(spaceId,tagName)))
    }


    suspend fun createSzone(bean: SzoneCreateBody): WrapResult<SzoneIdBean> {
        val service = RequestManager.getInstance().apiService
        return dataConvert(service.createSzone(bean))
    }

    suspend fun reportShareSzoneFinished(
        shareType: Int,
        shareId: Long,
        sceneId: Int
    ): WrapResult<Any> {
        val service = RequestManager.getInstance().apiService
        // Arguments are positional; shareType and sceneId are both Int, so swapping them still
        // compiles but sends the values in the wrong fields.
        return dataConvert(service.shareSzoneFinish(ShareFinishBody(shareType, shareId, sceneId)))
    }

    suspend fun reportSzone(spaceId: Long): WrapResult<Any> {
        val service = RequestManager.getInstance().apiService
        return dataConvert(service.reportSzone(SzoneIdBody(spaceId)))
    }

    suspend fun deleteSzone(spaceId: Long): WrapResult<Any> {
        val service = RequestManager.getInstance().apiService
        return dataConvert(service.deleteSzone(SzoneIdBody(spaceId)))
    }

    suspend fun getAllAvatarFrameList(): WrapResult<AvatarFrameListBean> {
        val service = RequestManager.getInstance().apiService
        // The full avatar frame list comes from the postAvatarCandidate endpoint.
        return dataConvert(service.postAvatarCandidate())
    }
    suspend fun cancelSubscribeSzone(spaceId: Long): WrapResult<Any> {
        val service = RequestManager.getInstance().apiService
        // Subscribe and unsubscribe wrap the id in SzoneId, while report and delete use
        // SzoneIdBody.
        return dataConvert(service.cancelSubscribeSzone(SzoneId(spaceId)))
    }

    suspend fun subscribeSzone(spaceId: Long): WrapResult<Any> {
        val service = RequestManager.getInstance().apiService
        return dataConvert(service.subscribeSzone(SzoneId(spaceId)))
    }
    /**
     * All decoration fields go in one request. The null times are passed through unchanged.
     */
    suspend fun updateAllDecorationInfo(
            spaceId: Long,
            nickname: String,
            avatar: String,
            background: String,
            backgroundTimes: Int?,
            avatarFrameTimes: Int?,
            tagList: List<UpdateItemBody>
    ): WrapResult<Any>{
        val service = RequestManager.getInstance().apiService
        // Positional order must match UpdateItemListBody, and the two Int? times can be swapped
        // without a compile error.
        return dataConvert(
                service.postUpdateDecorationV2(
                        UpdateItemListBody(
                                spaceId,
                                nickname,
                                avatar,
                                background,
                                backgroundTimes,
                                avatarFrameTimes,
                                tagList
                        )
                )
        )
    }
    suspend fun getAllTags(spaceId: Long): WrapResult<PostTagListBean> {
        val service = RequestManager.getInstance().apiService
        return dataConvert(
                service.getAllTags(
                        SpaceIdBody(
                                spaceId
                        )
                )
        )
    }
}
