/*
 * Handles phone login, one-key login, verification-code requests and candidate-avatar lookup
 * against the REST API service. Each public method builds a request body and wraps the service
 * call in dataConvert. It then passes that inside request together with its own LiveData, so every
 * operation reports on a separate channel. Code login and password login share one endpoint and
 * differ only in which credential slot they fill.
 */
package app.login.viewmodel

import androidx.lifecycle.MutableLiveData
import app.base.viewmodel.MelodyBaseViewModel
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.AvatarRegistryBean
import com.valtemex.melody.api.restapi.model.LoginModel
import com.valtemex.melody.api.restapi.requestbody.AvatarQueryBody
import com.valtemex.melody.api.restapi.requestbody.DoLoginBody
import com.valtemex.melody.api.restapi.requestbody.OneKeyBody
import com.valtemex.melody.api.restapi.requestbody.VerificationBody
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.request

class LoginViewModel : MelodyBaseViewModel() {

    /**
     * Each holder is a var, but observers attach to the instance they subscribed to, so replacing
     * a holder leaves them watching the old one.
     */
    var verificationCodeResult = MutableLiveData<WrapResult<Any>>()
    var manualLoginResult = MutableLiveData<WrapResult<LoginModel>>()
    var pwdLoginResult = MutableLiveData<WrapResult<LoginModel>>()
    var oneKeyLoginResult = MutableLiveData<WrapResult<LoginModel>>()
    var avatarsResult = MutableLiveData<WrapResult<AvatarRegistryBean>>()

    fun manualLogin(
        phone: String,
        verificationCode: String,
        loginType: Int,
        region: String
    ) {
        // The verification code fills the code slot and the password slot is null. The device id
        // comes from AccountManager, not from the caller.
        request(manualLoginResult) {
            dataConvert(
                RequestManager.getInstance().apiService.doLogin(
                    DoLoginBody(
                        region,
                        phone,
                        verificationCode,
                        null,
                        AccountManager.deviceId,
                        loginType
                    )
                )
            )
        }
    }

    fun oneKeyLogin(
        token: String,
        deviceId: String,
        loginType: Int
    ) {
        // Unlike the other two logins, this one takes the device id from the caller.
        request(oneKeyLoginResult) {
            dataConvert(
                RequestManager.getInstance().apiService.oneKeyLogin(
                    OneKeyBody(token, deviceId, loginType)
                )
            )
        }
    }

    fun pwdLogin(
        phone: String,
        pwd: String,
        loginType: Int,
        region: String
    ) {
        // This uses the same endpoint as manualLogin with the slots swapped: the code is null and
        // the password is set. Results go to pwdLoginResult, so manualLoginResult observers never
        // see them.
        request(pwdLoginResult) {
            dataConvert(
                RequestManager.getInstance().apiService.doLogin(
                    DoLoginBody(
                        region,
                        phone,
                        null,
                        pwd,
                        AccountManager.deviceId,
                        loginType
                    )
                )
            )
        }
    }

    // 获取候选头像
    fun fetchCandidateAvatars() {
        request(avatarsResult) {
            dataConvert(
                RequestManager.getInstance().apiService.candidateAvatar(
                    AvatarQueryBody(true, true)
                )
            )
        }
    }

    // 获取验证码
    fun getVerificationCode(
        type: Int,
        regionCode: String,
        phone: String
    ) {
        // VerificationBody takes type, phone, regionCode, which is a different order from this
        // method's parameters. For example, getVerificationCode(1, "R", "P") sends phone "P" and
        // region "R".
        request(verificationCodeResult) {
            dataConvert(
                RequestManager.getInstance().apiService.getVerificationCode(
                    VerificationBody(
                        type,
                        phone,
                        regionCode
                    )
                )
            )
        }
    }
}
