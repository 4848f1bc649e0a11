/*
 * Fetches fans, follows and AI-user mention candidates, and sends follow, unfollow and unblock
 * actions. Each call goes through request into its own LiveData. Every stream pairs a private
 * MutableLiveData with a public getter that returns that same object. Because each action has a
 * separate LiveData, a screen can tell which call produced a given result.
 */
package app.user.viewmodel

import androidx.lifecycle.MutableLiveData
import app.base.viewmodel.MelodyBaseViewModel
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.FansBean
import com.valtemex.melody.api.restapi.model.FollowsBean
import com.valtemex.melody.api.restapi.model.ai.AiUserAtListBean
import com.valtemex.melody.api.restapi.requestbody.BlockBody
import com.valtemex.melody.api.restapi.requestbody.KeywordPageBody
import com.valtemex.melody.api.restapi.requestbody.KeywordPageInfoBody
import com.valtemex.melody.api.restapi.requestbody.UserIdBody
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.request
import java.util.LinkedHashMap

class FansViewModel : MelodyBaseViewModel() {
    /**
     * These backing fields are what the methods below pass to request. The public getters further
     * down expose them unchanged.
     */
    private val followsLiveData: MutableLiveData<WrapResult<FollowsBean>> = MutableLiveData<WrapResult<FollowsBean>>()
    private val aiUserAtLiveData:MutableLiveData<WrapResult<AiUserAtListBean>> = MutableLiveData()
    private val fansLiveData: MutableLiveData<WrapResult<FansBean>> = MutableLiveData<WrapResult<FansBean>>()
    private val followResult: MutableLiveData<WrapResult<Any>> = MutableLiveData<WrapResult<Any>>()
    private val unfollowResult: MutableLiveData<WrapResult<Any>> = MutableLiveData<WrapResult<Any>>()
    private val unblockResult: MutableLiveData<WrapResult<Any>> = MutableLiveData<WrapResult<Any>>()

    /**
     * Each getter returns the backing MutableLiveData itself rather than a read-only view, so
     * callers hold the same instance that request posts to.
     */
    val aiUserAtList : MutableLiveData<WrapResult<AiUserAtListBean>>
        get() = aiUserAtLiveData
    val fans: MutableLiveData<WrapResult<FansBean>>
        get() = fansLiveData
    val followResultLiveData: MutableLiveData<WrapResult<Any>>
        get() = followResult
    val follows: MutableLiveData<WrapResult<FollowsBean>>
        get() = followsLiveData
    val unblockResultLiveData: MutableLiveData<WrapResult<Any>>
        get() = unblockResult
    val unfollowResultLiveData: MutableLiveData<WrapResult<Any>>
        get() = unfollowResult

    /**
     * pageInfo is passed through as a string together with the keyword in KeywordPageInfoBody.
     */
    fun requestAiUserAtList(pageInfo:String,keyword:String = "") {
        request(aiUserAtLiveData) {
            RequestManager.getInstance().apiService
                .aiUserAtList(KeywordPageInfoBody(pageInfo, keyword)).dataConvert()
        }
    }

    /**
     * Unlike the other methods, this sends a query map rather than a request body. LinkedHashMap
     * keeps insertion order, so userId always comes before pageIndex.
     */
    fun requestFans(userId: Long?, pageIndex: Int) {
        val params = LinkedHashMap<String, String>()
        // userId is left out entirely when null. For example, requestFans(42, 3) sends {userId=42,
        // pageIndex=3}, while requestFans(null, 3) sends only {pageIndex=3}.
        if (userId != null) { params["userId"] = userId.toString() }
        params["pageIndex"] = pageIndex.toString()
        request(fansLiveData) {
            RequestManager.getInstance().apiService.getUserFans(params).dataConvert()
        }
    }

    /**
     * Follow and unfollow report to separate LiveData, so a follow result is never delivered to
     * unfollow observers.
     */
    fun requestFollow(userId: Long) {
        request(followResult) {
            RequestManager.getInstance().apiService.follow(UserIdBody(userId)).dataConvert()
        }
    }

    /**
     * The keyword defaults to an empty string and is sent with the page index in KeywordPageBody.
     */
    fun requestFollows(userId: Long?, pageIndex: Int,keyword:String="") {
        request(followsLiveData) {
            RequestManager.getInstance().apiService
                .getUserFollows(KeywordPageBody(keyword, pageIndex)).dataConvert()
        }
    }

    fun requestUnblock(userId: Long) {
        request(unblockResult) {
            RequestManager.getInstance().apiService
                .unblock(BlockBody(userId, 1, null)).dataConvert()
        }
    }

    fun requestUnfollow(userId: Long) {
        request(unfollowResult) {
            RequestManager.getInstance().apiService
                .unfollow(UserIdBody(userId)).dataConvert()
        }
    }
}
