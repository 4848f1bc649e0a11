/*
 * Handles invitation codes: fetching the user's own code in several formats, listing the users
 * they invited, reporting share events, and submitting or verifying a code typed by the user. Each
 * method wraps one API service call in the request helper and publishes the converted reply to a
 * LiveData field that UI code observes. No method needs another to run first. Repeated calls post
 * to the same LiveData, so observers see the latest result.
 */
package app.user.viewmodel

import app.base.viewmodel.MelodyBaseViewModel
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.InvitationBean
import com.valtemex.melody.api.restapi.model.InvitationV2Bean
import com.valtemex.melody.api.restapi.model.InvitationV3Bean
import com.valtemex.melody.api.restapi.model.InvitedUsersBean
import com.valtemex.melody.api.restapi.model.StatusBean
import com.valtemex.melody.api.restapi.requestbody.InvitationBody
import com.valtemex.melody.api.restapi.requestbody.UserShareBindBody
import com.valtemex.melody.api.restapi.requestbody.InvitationSuccessEventBody
import com.valtemex.melody.api.restapi.requestbody.InviteCodeV2Body
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.request
import androidx.lifecycle.MutableLiveData

class InviteCodeViewModel : MelodyBaseViewModel() {

    val invitationResult = MutableLiveData<WrapResult<InvitationBean>>()
    val invitationCodeV2Result =
        MutableLiveData<WrapResult<InvitationV2Bean.InvitationCodeBean>>()
    val invitationV3Result = MutableLiveData<WrapResult<InvitationV3Bean>>()
    val invitedUsersResult = MutableLiveData<WrapResult<InvitedUsersBean>>()
    val reportShareResult = MutableLiveData<WrapResult<Any?>>()

    /**
     * 汇报分享成功
     */
    fun reportShareSuccess(event: Int, step: Int = 1) {
        // Because step defaults to 1, callers that pass only the event send step 1 in the
        // InvitationSuccessEventBody.
        request(this, reportShareResult) {
            RequestManager.getInstance().apiService.getPostInviteFinish(
                InvitationSuccessEventBody(
                    event,
                    step
                )
            ).dataConvert()
        }
    }

    fun requestInvitation() {
        request(this, invitationResult) {
            RequestManager.getInstance().apiService.getUserInvitationCode().dataConvert()
        }
    }

    /**
     * 获取邀请码
     */
    fun requestInvitationV2(type: Int = 1) {
        // The type parameter defaults to 1 and is sent as the only field of InviteCodeV2Body.
        request(this, invitationCodeV2Result) {
            RequestManager.getInstance().apiService.getUserInvitationCodeV2(InviteCodeV2Body(type))
                .dataConvert()
        }
    }

    /**
     * 获取邀请码
     */
    fun requestInvitationV3(type: Int = 1) {
        request(this, invitationCodeV2Result) {
            RequestManager.getInstance().apiService.getUserInvitationCodeV2(InviteCodeV2Body(type))
                .dataConvert()
        }
    }

    /**
     * 获取邀请的好友列表
     */
    fun requestInvitedUsers(page: Int) {
        request(this, invitedUsersResult) {
            RequestManager.getInstance().apiService.getInvitedUsers(page).dataConvert()
        }
    }

    /**
     * The outcome of binding through submitInviteCode lands here. Its payload is typed Any?, so
     * observers can read only the wrapper, not a typed body.
     */
    val inviteResult = MutableLiveData<WrapResult<Any?>>()
    private val verifyInviteResult = MutableLiveData<WrapResult<StatusBean>>()
    /**
     * Returns the private field itself rather than a copy, so holders of the result can still post
     * to it, because it is a MutableLiveData.
     */
    fun verifyResult(): MutableLiveData<WrapResult<StatusBean>> = verifyInviteResult

    /**
     * 填写邀请码（绑定邀请人）
     */
    fun submitInviteCode(code: String) {
        request(this, inviteResult) {
            RequestManager.getInstance().apiService.registerUserShareBind(UserShareBindBody(code))
                .dataConvert()
        }
    }

    /**
     * 验证邀请码，结果中的 status/type 决定注册流程
     */
    fun verifyInviteCode(code: String) {
        // Verifying and binding are separate calls. This one only fills verifyInviteResult, and
        // the code is bound to an inviter only through submitInviteCode.
        request(this, verifyInviteResult) {
            RequestManager.getInstance().apiService.verifyInvitationCode(InvitationBody(code))
                .dataConvert()
        }
    }
}
