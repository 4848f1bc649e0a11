/*
 * Keeps one LiveData per user and profile endpoint, each read by the UI through its getter, and
 * fills it by passing that LiveData to the request extension along with a block. The block calls
 * the apiService held by the RequestManager singleton and turns the response into a WrapResult
 * with dataConvert. The suspend methods skip the LiveData and return the WrapResult straight to a
 * caller already running in a coroutine. After a successful call, follow and unfollow also post
 * the user id on LiveEventBus, and the self-profile extension call stores its data in
 * AccountExtManager. The endpoints share no state except these singletons, so the methods can be
 * called in any order.
 */
package app.profile.viewmodel

import com.valtemex.melody.account.AccountExtManager
import com.valtemex.melody.account.UserInfo
import com.valtemex.melody.account.UserProfileExtBean
import com.valtemex.melody.api.restapi.MutableRequestLiveData
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.AvatarListBean
import com.valtemex.melody.api.restapi.model.FollowFansNumBean
import com.valtemex.melody.api.restapi.model.InvitationBean
import com.valtemex.melody.api.restapi.model.LaunchBean
import com.valtemex.melody.api.restapi.model.MasterAudioList
import com.valtemex.melody.api.restapi.model.TsfStatusBean
import com.valtemex.melody.api.restapi.model.UserPersonalBean
import com.valtemex.melody.api.restapi.model.UserRoomBean
import com.valtemex.melody.api.restapi.model.finding.FindList
import com.valtemex.melody.api.restapi.model.user.TimingListData
import com.valtemex.melody.api.restapi.model.vip.IndependentPrivilegeBean
import com.valtemex.melody.api.restapi.requestbody.BlockBody
import com.valtemex.melody.api.restapi.requestbody.PageBody
import com.valtemex.melody.api.restapi.requestbody.PageNoBody
import com.valtemex.melody.api.restapi.requestbody.ReportBody
import com.valtemex.melody.api.restapi.requestbody.SpaceTimingBody
import com.valtemex.melody.api.restapi.requestbody.UmDeviceBody
import com.valtemex.melody.api.restapi.requestbody.UserIdBody
import com.valtemex.melody.api.restapi.requestbody.UserShareBindBody
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.request
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import app.base.viewmodel.MelodyBaseViewModel
import androidx.lifecycle.MutableLiveData

/**
 * Each endpoint follows the same pattern: a private result holder, a getter that exposes the same
 * instance, and a method that starts the call.
 */
class UserProfileViewModel : MelodyBaseViewModel() {

    private val userInfoResult = MutableLiveData<WrapResult<UserInfo>>()
    fun getUserInfoResult(): MutableLiveData<WrapResult<UserInfo>> = userInfoResult
    /**
     * A null userId calls the getUserProfile overload that takes no arguments. Any other id is
     * wrapped in a UserIdBody, so requestUserProfile() and requestUserProfile(7) reach different
     * overloads.
     */
    fun requestUserProfile(userId: Long? = null) {
        request(userInfoResult) {
            if (userId == null) {
                RequestManager.getInstance().apiService.getUserProfile()
            } else {
                RequestManager.getInstance().apiService.getUserProfile(UserIdBody(userId))
            }.dataConvert()
        }
    }

    /**
     * Uses the same overload choice as requestUserProfile but returns the converted result to the
     * caller, so userInfoResult does not change.
     */
    suspend fun requestUserProfileSync(userId: Long?): WrapResult<UserInfo> {
        return if (userId == null) {
            RequestManager.getInstance().apiService.getUserProfile()
        } else {
            RequestManager.getInstance().apiService.getUserProfile(UserIdBody(userId))
        }.dataConvert()
    }

    private val invitationResult = MutableLiveData<WrapResult<InvitationBean>>()
    fun getInvitationResult(): MutableLiveData<WrapResult<InvitationBean>> = invitationResult

    /**
     * The invitation code is sent as is inside a UserShareBindBody, and the caller receives the
     * WrapResult directly.
     */
    suspend fun registryInvitationCode(invitationCode: String): WrapResult<Any> {
        return RequestManager.getInstance().apiService.registerUserShareBind(UserShareBindBody(invitationCode)).dataConvert()
    }

    private val followFansNumResult = MutableLiveData<WrapResult<FollowFansNumBean>>()
    fun getFollowFansNumResult(): MutableLiveData<WrapResult<FollowFansNumBean>> = followFansNumResult

    fun requestFollowFansNum(userId: Long?) {
        //构建请求参数
        val params = mutableMapOf<String, String>()
        // A null userId leaves the map empty, so the request goes out with no userId key. For
        // userId 42 the map becomes {"userId": "42"}, with the id sent as a string.
        userId?.let {
            params["userId"] = "$userId"
        }
        //发起网络请求
        request(followFansNumResult) {
            RequestManager.getInstance().apiService.getUserFollowsFansNum(params).dataConvert()
        }
    }

    private val followResult = MutableLiveData<WrapResult<Any>>()
    fun getFollowResult(): MutableLiveData<WrapResult<Any>> = followResult

    fun requestFollow(userId: Long) {
        request(followResult) {
            // apply returns the WrapResult it runs on, so the block still yields the converted
            // response after the broadcast.
            RequestManager.getInstance().apiService.follow(UserIdBody(userId)).dataConvert()
                .apply {
                    // "follow_user" is posted only when the call succeeds, so a listener never
                    // sees an id whose follow failed. The posted value is the Long userId, not the
                    // response.
                    if (isSuccess) {
                        //广播已关注的uid
                        LiveEventBus.get().with("follow_user").postValue(userId)
                    }
                }
        }
    }

    private val unfollowResult = MutableLiveData<WrapResult<Any>>()
    fun getUnfollowResult(): MutableLiveData<WrapResult<Any>> = unfollowResult

    fun requestUnfollow(userId: Long) {
        request(unfollowResult) {
            // This mirrors requestFollow: apply passes the result through unchanged.
            RequestManager.getInstance().apiService.unfollow(UserIdBody(userId)).dataConvert()
                .apply {
                    // Only a successful unfollow posts the id on "unfollow_user". A failure still
                    // reaches unfollowResult, but no broadcast is sent.
                    if (isSuccess) {
                        //广播已取消关注的uid
                        LiveEventBus.get().with("unfollow_user").postValue(userId)
                    }
                }
        }
    }

    private val blockResult = MutableLiveData<WrapResult<Any>>()
    fun getBlockResult(): MutableLiveData<WrapResult<Any>> = blockResult

    fun requestBlock(userId: Long, type: Int = 1) {
        request(blockResult) {
            // type defaults to 1 and is passed through unchanged. The third BlockBody argument is
            // always null here.
            RequestManager.getInstance().apiService.block(BlockBody(userId, type, null)).dataConvert()
        }
    }

    private val unblockResult = MutableLiveData<WrapResult<Any>>()
    fun getUnblockResult(): MutableLiveData<WrapResult<Any>> = unblockResult

    fun requestUnblock(userId: Long, type: Int = 1) {
        request(unblockResult) {
            // Builds the same BlockBody as requestBlock, so a block and an unblock with the same
            // userId and type send identical bodies to different endpoints.
            RequestManager.getInstance().apiService.unblock(BlockBody(userId, type, null)).dataConvert()
        }
    }

    private val reportResult = MutableLiveData<WrapResult<Any>>()
    fun getReportResult(): MutableLiveData<WrapResult<Any>> = reportResult

    fun requestUserReport(userId: Long, reason: Int = 0) {
        request(reportResult) {
            // reason defaults to 0 and is passed into ReportBody without any check.
            RequestManager.getInstance().apiService.reportUser(ReportBody(userId, reason))
                .dataConvert()
        }
    }

    private val bindUmengTokenResult = MutableLiveData<WrapResult<Any>>()
    fun getBindUmengTokenResult(): MutableLiveData<WrapResult<Any>> = bindUmengTokenResult

    fun bindUmengDeviceToken() {
        request(bindUmengTokenResult) {
            // The token is read from KVPrefs inside the block, when the request runs. A token
            // saved before this call is therefore picked up, with no need to rebuild the
            // ViewModel.
            val deviceToken = KVPrefs.getString("umeng_device_token", "")
            RequestManager.getInstance().apiService.bindUmToken(UmDeviceBody(deviceToken)).dataConvert()
        }
    }

    private val userAppointResult = MutableLiveData<WrapResult<UserRoomBean>>()
    fun getUserAppointResult(): MutableLiveData<WrapResult<UserRoomBean>> = userAppointResult

    /**
     * 获取当前用户预约的录播列表
     * @param page 页码
     */
    fun requestUserAppoint(page: Int) {
        request(userAppointResult) {
            // page goes into PageBody as given, so the caller tracks which page to request next.
            RequestManager.getInstance().apiService.getBookedList(PageBody(page))
                .dataConvert()
        }
    }

    private val hostRoomsResult = MutableLiveData<WrapResult<UserRoomBean>>()
    fun getHostRoomsResult(): MutableLiveData<WrapResult<UserRoomBean>> = hostRoomsResult

    /**
     * 获取当前用户开播房间数量
     * @param userId 用户id
     */
    fun requestHostRooms(type: Int, userId: Long = 0) {
        request(hostRoomsResult) {
            // userId defaults to 0, and that 0 is sent to the endpoint together with type rather
            // than being left out.
            RequestManager.getInstance().apiService.getLivingRoomByHost(type, userId)
                .dataConvert()
        }
    }

    private val currentUserHostResult = MutableLiveData<WrapResult<UserPersonalBean>>()
    fun getCurrentUserHostResult(): MutableLiveData<WrapResult<UserPersonalBean>> = currentUserHostResult

    /**
     * 获取当前用户的开播信息
     * @param userId 用户id
     */
    fun requestCurrentUserHost(userId: Long) {
        request(currentUserHostResult) {
            // Takes the host's userId explicitly, so the result depends on the id the caller
            // passes.
            RequestManager.getInstance().apiService.getLivingRoomCurrent(userId).dataConvert()
        }
    }

    private val replayListResult = MutableLiveData<WrapResult<MasterAudioList>>()
    fun getReplayListResult(): MutableLiveData<WrapResult<MasterAudioList>> = replayListResult

    fun requestReplayList(userId: Long, page: Int) {
        request(replayListResult) {
            // userId and page go directly into getAudioListByMaster. Each call replaces the value
            // in replayListResult, so collecting pages is left to the observer.
            RequestManager.getInstance().apiService.getAudioListByMaster(userId, page).dataConvert()
        }
    }

    private val launchScreenResult = MutableLiveData<WrapResult<Any>>()
    fun getLaunchScreenResult(): MutableLiveData<WrapResult<Any>> = launchScreenResult

    /**
     * Returns the launch-screen result to the suspending caller and does not post it to
     * launchScreenResult.
     */
    suspend fun requestLaunchScreen(): WrapResult<LaunchBean> {
        return RequestManager.getInstance().apiService.checkLaunchScreen().dataConvert()
    }

    private val avatarListResult = MutableRequestLiveData<AvatarListBean>()
    fun getAvatarListResult(): MutableRequestLiveData<AvatarListBean> = avatarListResult

    fun getAvatarsMap() {
        request(avatarListResult) {
            // Like every request helper call in this file, the converted response is delivered to
            // the holder passed as the first argument.
            RequestManager.getInstance().apiService.getAvatarMap().dataConvert()
        }
    }

    private val tsfStatusResult = MutableRequestLiveData<TsfStatusBean>()
    fun getTsfStatusResult(): MutableRequestLiveData<TsfStatusBean> = tsfStatusResult

    fun getTsfLiteData() {
        request(tsfStatusResult) {
            RequestManager.getInstance().apiService.getPostCardTsfData().dataConvert()
        }
    }

    private val independentPrivilegeResult = MutableRequestLiveData<IndependentPrivilegeBean>()
    fun getIndependentPrivilegeResult(): MutableRequestLiveData<IndependentPrivilegeBean> = independentPrivilegeResult

    fun getIndependentPrivilege() {
        request(independentPrivilegeResult) {
            RequestManager.getInstance().apiService.getIndependentPrivilege().dataConvert()
        }
    }

    private val timingListResult = MutableRequestLiveData<TimingListData>()
    fun getTimingListResult(): MutableRequestLiveData<TimingListData> = timingListResult

    fun getTimingListData(page: Int) {
        request(timingListResult) {
            // The page is passed as the named pageNo argument of PageNoBody.
            RequestManager.getInstance().apiService.postTimingList(PageNoBody(pageNo = page))
                .dataConvert()
        }
    }

    /**
     * Sends both ids in a single SpaceTimingBody and returns the result. timingListResult is left
     * untouched, so a caller that shows the list has to call getTimingListData again.
     */
    suspend fun deleteTiming(spaceId: Long, timingId: Long): WrapResult<Any> {
        return RequestManager.getInstance().apiService
            .deleteTiming(SpaceTimingBody(spaceId, timingId))
            .dataConvert()
    }


    private val userProfileExtResult = MutableRequestLiveData<UserProfileExtBean>()
    fun getUserProfileExtResult(): MutableRequestLiveData<UserProfileExtBean> =
        userProfileExtResult

    fun requestSelfProfileExt() {
        request(userProfileExtResult) {
            RequestManager.getInstance().apiService.getProfileSelfExt().dataConvert().apply {
                // The check only decides whether to cache the extension info. The WrapResult still
                // goes to userProfileExtResult whether or not the call succeeded.
                if (isSuccess && result != null) {
                    // result is read again through the elvis operator because the earlier null
                    // check does not narrow it here. If it is null, return@request leaves the
                    // lambda with the same WrapResult, and nothing is stored.
                    AccountExtManager.setCurrentExtInfo(result ?: return@request this)
                }
            }
        }
    }

    /**
     * 发现列表接口
     */
    private val findListResult = MutableLiveData<WrapResult<FindList>>()
    fun getFindListResult(): MutableLiveData<WrapResult<FindList>> = findListResult

    fun getFindList() {
        request(findListResult) {
            // finderGroups takes no parameters, so each call fetches the whole list and replaces
            // the last value in findListResult.
            RequestManager.getInstance().apiService.finderGroups().dataConvert()
        }
    }
}
