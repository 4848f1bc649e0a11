/*
 * Sends moderation actions for posts, comments and users to the shared API service, and reports
 * each action's outcome through its own LiveData. Each action method builds a request body and
 * calls one API method. It converts the response with dataConvert and passes that block, with the
 * matching private LiveData, to the request helper. The getters further down return those same
 * LiveData objects for screens to observe. Punishment lookups skip this path and return their
 * converted result straight to a suspending caller.
 */
package app.admin

import androidx.lifecycle.MutableLiveData
import app.base.viewmodel.MelodyBaseViewModel
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.PunishResultBean
import com.valtemex.melody.api.restapi.requestbody.CommentPostIdBody
import com.valtemex.melody.api.restapi.requestbody.PunishResultBody
import com.valtemex.melody.api.restapi.requestbody.SpacePostIdBody
import com.valtemex.melody.api.restapi.requestbody.ThrottleBody
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.request

class AdminViewModel : MelodyBaseViewModel() {
    /**
     * Each action has its own LiveData, so a result from one action never lands on another
     * action's observers. Repeated calls to the same action share one LiveData, which keeps only
     * the latest value.
     */
    private val _throttleResult: MutableLiveData<WrapResult<Any>> = MutableLiveData<WrapResult<Any>>()
    private val _disablePostResult: MutableLiveData<WrapResult<Any>> = MutableLiveData<WrapResult<Any>>()
    private val _disableCommentResult: MutableLiveData<WrapResult<Any>> = MutableLiveData<WrapResult<Any>>()
    private val _makeTopResult: MutableLiveData<WrapResult<Any>> = MutableLiveData<WrapResult<Any>>()
    private val _cancelTopResult: MutableLiveData<WrapResult<Any>> = MutableLiveData<WrapResult<Any>>()
    private val _makeBottomResult: MutableLiveData<WrapResult<Any>> = MutableLiveData<WrapResult<Any>>()
    private val _cancelBottomResult: MutableLiveData<WrapResult<Any>> = MutableLiveData<WrapResult<Any>>()

    /**
     * The caller's body is forwarded unchanged.
     */
    fun doThrottle(body: ThrottleBody) {
        request(_throttleResult) {
            RequestManager.getInstance().apiService.doThrottle(body).dataConvert()
        }
    }

    fun disablePost(spaceId: Long, postId: Long) {
        request(_disablePostResult) {
            RequestManager.getInstance().apiService.disablePost(
                    SpacePostIdBody(spaceId, postId)
            ).dataConvert()
        }
    }

    /**
     * The comment is identified by all three ids, unlike the post actions, which send only the
     * space and post ids.
     */
    fun disableComment(spaceId: Long, postId: Long, commentId: Long) {
        request(_disableCommentResult) {
            RequestManager.getInstance().apiService.disableComment(
                CommentPostIdBody(spaceId, postId, commentId)
            ).dataConvert()
        }
    }

    fun cancelDataBottom(spaceId: Long, postId: Long) {
        request(_cancelBottomResult) {
            RequestManager.getInstance().apiService.cancelBottomPost(
                    SpacePostIdBody(spaceId, postId)
            ).dataConvert()
        }
    }

    fun makeDataBottom(spaceId: Long, postId: Long) {
        request(_makeBottomResult) {
            RequestManager.getInstance().apiService.setBottomPost(
                    SpacePostIdBody(spaceId, postId)
            ).dataConvert()
        }
    }

    /**
     * type defaults to 0. This is the only call that passes a third value into SpacePostIdBody;
     * the other post actions use its two-argument form.
     */
    fun makeDataTop(spaceId: Long, postId: Long, type: Int = 0) {
        request(_makeTopResult) {
            RequestManager.getInstance().apiService.setTopPost(
                    SpacePostIdBody(spaceId, postId, type)
            ).dataConvert()
        }
    }

    fun cancelDataTop(spaceId: Long, postId: Long) {
        request(_cancelTopResult) {
            RequestManager.getInstance().apiService.cancelTopPost(
                    SpacePostIdBody(spaceId, postId)
            ).dataConvert()
        }
    }

    /**
     * 获取被处罚信息
     */
    suspend fun getPunishResult(userId: Long, type: Int): WrapResult<PunishResultBean> {
        // Nothing here goes through request or any LiveData. It must be called from a coroutine,
        // and the caller handles the returned WrapResult itself.
        return RequestManager.getInstance().apiService.getPunishResult(
                PunishResultBody(userId, type)
        ).dataConvert()
    }

    /**
     * This and the getters below return the mutable object itself rather than a read-only view.
     * Any holder can therefore also set values, and every observer of that action will receive
     * them.
     */
    fun getThrottleResult(): MutableLiveData<WrapResult<Any>> {
        return _throttleResult
    }

    fun getDisablePostResult(): MutableLiveData<WrapResult<Any>> {
        return _disablePostResult
    }

    fun getDisableCommentResult(): MutableLiveData<WrapResult<Any>> {
        return _disableCommentResult
    }

    fun getMakeTopResult(): MutableLiveData<WrapResult<Any>> {
        return _makeTopResult
    }

    fun getCancelTopResult(): MutableLiveData<WrapResult<Any>> {
        return _cancelTopResult
    }

    fun getMakeBottomResult(): MutableLiveData<WrapResult<Any>> {
        return _makeBottomResult
    }

    fun getCancelBottomResult(): MutableLiveData<WrapResult<Any>> {
        return _cancelBottomResult
    }

}
