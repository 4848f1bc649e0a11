/*
 * Sends follow and unfollow calls for a user id through the shared API service and publishes each
 * outcome as a WrapResult in a LiveData owned by that action. Observers of one action therefore
 * never receive the other's result.
 */
package app.user.viewmodel

import app.base.viewmodel.MelodyBaseViewModel
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.requestbody.UserIdBody
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.request
import androidx.lifecycle.MutableLiveData

class FollowViewModel : MelodyBaseViewModel() {

    val followResult = MutableLiveData<WrapResult<Any?>>()
    val unfollowResult = MutableLiveData<WrapResult<Any?>>()
    val blockResult = MutableLiveData<WrapResult<Any?>>()
    val reportResult = MutableLiveData<WrapResult<Any?>>()

    /**
     * 关注用户
     */
    fun follow(userId:Long) {
        // The request helper gets this view model and the target LiveData. The block wraps the id
        // in a UserIdBody and converts the raw reply with dataConvert.
        request(this, followResult) {
            RequestManager.getInstance().apiService.follow(UserIdBody(userId)).dataConvert()
        }
    }

    /**
     * 取消关注用户
     */
    fun unfollow(userId:Long) {
        request(this, unfollowResult) {
            RequestManager.getInstance().apiService.unfollow(UserIdBody(userId)).dataConvert()
        }
    }
}
