/*
 * Refreshes the access token, either reported through an observed LiveData or returned directly
 * from a suspend call.
 */
package app.login.viewmodel

import androidx.lifecycle.MutableLiveData
import app.base.viewmodel.MelodyBaseViewModel
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.TokenBean
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.request

class TokenViewModel: MelodyBaseViewModel() {

    val tokenResult = MutableLiveData<WrapResult<TokenBean>>()

    /**
     * The new token is stored at once (ErrorCodeHandler's refresh has no observer); the result also reaches
     * observers through tokenResult.
     */
    fun refreshToken() {
        request(tokenResult) {
            // The token is saved only when the response carries a non-empty one. A missing or
            // empty token leaves the stored value unchanged.
            dataConvert(
                RequestManager.getInstance().apiService.refreshToken()
            ).also { result -> result.result?.token?.takeIf { it.isNotEmpty() }?.let { AccountManager.setToken(it) } }
        }
    }

    /**
     * Returns the converted response without storing the token or posting to tokenResult, so the
     * caller must save any new token itself.
     */
    suspend fun refreshTokenSync(): WrapResult<TokenBean> {
        return dataConvert(
            RequestManager.getInstance().apiService.refreshToken()
        )
    }
}
