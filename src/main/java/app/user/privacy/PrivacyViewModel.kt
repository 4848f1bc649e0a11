/*
 * Holds the privacy and blocking state for user screens: each public method makes one call on
 * RequestManager's apiService, runs the response through dataConvert, and hands it to request or
 * requestPage with the MutableLiveData that receives the WrapResult. Screens observe these fields
 * and then call the matching method. The blocked-relations list is paged through the shared
 * VolumeState held in repository.
 */
package app.user.privacy

import androidx.lifecycle.MutableLiveData
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.BlockedList
import com.valtemex.melody.api.restapi.model.RelationShipInfo
import com.valtemex.melody.api.restapi.model.RelationShipSettingListBean
import com.valtemex.melody.api.restapi.model.UserSpaceBlockListBean
import com.valtemex.melody.api.restapi.requestbody.BlockUserSpaceId
import com.valtemex.melody.api.restapi.requestbody.PageNoTypeBody
import com.valtemex.melody.api.restapi.requestbody.SpaceBlockBody
import com.valtemex.melody.api.restapi.requestbody.SpaceBlockUserBody
import com.valtemex.melody.api.restapi.requestbody.UserIdBody
import app.common.VolumeState
import app.base.viewmodel.MelodyBaseViewModel
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.request
import com.valtemex.melody.utils.extension.requestPage

class PrivacyViewModel : MelodyBaseViewModel() {

    /**
     * Filled by getUserRelationShip; like the other var fields, observers attached to this
     * instance miss results if the field is reassigned.
     */
    var userRelationShip = MutableLiveData<WrapResult<RelationShipInfo>>()

    var relationShipSettingList = MutableLiveData<WrapResult<RelationShipSettingListBean>>()

    var relationBlockList = MutableLiveData<WrapResult<BlockedList>>()

    /**
     * Paging state kept across getRelationBlockList calls: its level is sent as the page number
     * and its enable flag is set by each caller.
     */
    private var repository = VolumeState()

    /**
     * Receives the outcome of blockSpace.
     */
    var blockSpaceResult = MutableLiveData<WrapResult<Any>>()

    var userSpaceBlockDetail = MutableLiveData<WrapResult<UserSpaceBlockListBean>>()

    /**
     * unblock user in space
     */
    val unblockUserResult = MutableLiveData<WrapResult<Any>>()

    /**
     * All four arguments go into one SpaceBlockBody in parameter order, userId first.
     */
    fun blockSpace(userId: Long, spaceId: Long, type: Int, status: Int) {
        request(blockSpaceResult) {
            dataConvert(RequestManager.getInstance().apiService.postSpaceBlockDo(
                SpaceBlockBody(userId, spaceId, type, status)))
        }
    }

    /**
     * unblock
     */
    fun cancelBlockUser(userId: Long, spaceId: Long) {
        // SpaceBlockUserBody receives spaceId first, the reverse of this method's parameter order.
        request(unblockUserResult) {
            dataConvert(
                RequestManager.getInstance().apiService.postUnblockUserInBelvaNia(
                    SpaceBlockUserBody(
                        spaceId,
                        userId
                    )
                )
            )
        }
    }

    /**
     * The page number is taken from the paging state at request time.
     */
    fun getRelationBlockList(type: Int, enabled: Boolean) {
        // Set before requestPage is called, so the paging helper gets the caller's flag along with
        // repository.
        repository.enable = enabled
        requestPage(relationBlockList, repository) {
            // type is passed through unchanged next to the current page number.
            dataConvert(RequestManager.getInstance().apiService.getRelationBlockList(PageNoTypeBody(repository.level, type)))
        }
    }

    /**
     * 消息与隐私相关的设置列表
     */
    fun getRelationShipSetting() {
        request(relationShipSettingList) {
            // No arguments; the whole settings list comes back in one response.
            dataConvert(RequestManager.getInstance().apiService.getRelationSettingDetail())
        }
    }

    /**
     * relationShip 状态获取
     */
    fun getUserRelationShip(userId: Long) {
        request(userRelationShip) {
            // userId is wrapped in UserIdBody as the only request field.
            dataConvert(RequestManager.getInstance().apiService.getUserRelationShip(UserIdBody(userId)))
        }
    }

    fun getUserSpaceBlockDetail(userId: Long, spaceId: Long) {
        request(userSpaceBlockDetail) {
            // Its caller passes the space and the user as to blockSpace and cancelBlockUser above, which send the first
            // argument as the space; BlockUserSpaceId takes the user first.
            dataConvert(RequestManager.getInstance().apiService.getRelationBlockDetail(BlockUserSpaceId(spaceId, userId)))
        }
    }

}
