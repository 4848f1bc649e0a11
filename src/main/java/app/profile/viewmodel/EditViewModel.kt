/*
 * Holds the profile-editing requests. getRecommendNameList fills nickNameResult. The initial-setup
 * and update calls both go through the request helper to updateResult, so one observer sees either
 * outcome and cannot tell them apart from the value alone. requestUpdateUserProfileSync sends the
 * same update but suspends and returns the WrapResult to its caller instead.
 */
package app.profile.viewmodel

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.NickNameListBean
import com.valtemex.melody.api.restapi.requestbody.UpdateUserProfileBody
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.request
import app.base.viewmodel.MelodyBaseViewModel
import androidx.lifecycle.MutableLiveData

class EditViewModel : MelodyBaseViewModel() {

    val updateResult = MutableLiveData<WrapResult<Any?>>()

    val nickNameResult = MutableLiveData<WrapResult<NickNameListBean?>>()

    fun getRecommendNameList() {
        request(nickNameResult) {
            RequestManager.getInstance().apiService.postNickNameCandidate().dataConvert()
        }
    }

    fun requestInitUserProfile(body: UpdateUserProfileBody) {
        request(updateResult) {
            RequestManager.getInstance().apiService.initUserProfile(body).dataConvert()
        }
    }

    fun requestUpdateUserProfile(body: UpdateUserProfileBody) {
        request(updateResult) {
            RequestManager.getInstance().apiService.updateUserProfile(body).dataConvert()
        }
    }

    /**
     * Leaves updateResult untouched, so observers of that LiveData are not told about updates sent
     * through this path.
     */
    suspend fun requestUpdateUserProfileSync(body: UpdateUserProfileBody): WrapResult<Any?> {
        return RequestManager.getInstance().apiService.updateUserProfile(body).dataConvert()
    }

}
