/*
 * Maps business error codes from the server to session actions: four codes log the user out and
 * send the top activity to login, while 401002 asks TokenViewModel to refresh the token.
 */
package com.valtemex.melody.api.restapi

import android.util.Log
import androidx.lifecycle.ViewModelProvider
import com.valtemex.melody.MainApplication
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.manager.ActivityStackManager
import com.valtemex.melody.utils.router.Routers
import app.login.viewmodel.TokenViewModel

object ErrorCodeHandler {
    /** token 缺失 */
    private const val TOKEN_ERROR = 401000
    /** token 不合法 */
    private const val TOKEN_ILLEGAL = 401001
    /* token 过期 */
    private const val TOKEN_INVALIDATE= 401002
    private const val TOKEN_ABANDON = 401003
    /** 禁用登录 */
    private const val LOGIN_DISABLE = 403000

    /**
     * 处理错误码
     */
    fun handleErrorCode(code: Int): RequestException? {
        when (code) {
            // These codes return a RequestException with the login-timeout text so the caller can
            // report it; the logout runs even when no activity is on top.
            TOKEN_ERROR, TOKEN_ILLEGAL, TOKEN_ABANDON, LOGIN_DISABLE -> {
                TrendLog.e("handleErrorCode", "error code:$code , logout")
                Log.e("handleErrorCode", "error code:$code , logout")
                val topActivity = ActivityStackManager.topActivity
                if (topActivity != null) {
                    Routers.toLoginActivity(topActivity)
                    topActivity.finish()
                }
                AccountManager.logoutAndQuitChannels()
                return RequestException(
                    code,
                    MainApplication.requireInstance().getString(R.string.login_timeout)
                )
            }
            // The refresh is only started, and null is returned, so the caller sees no error for
            // this code.
            TOKEN_INVALIDATE -> {
                val tvm = ViewModelProvider(TokenStore.getStore()).get(TokenViewModel::class.java)
                tvm.refreshToken()
                return null
            }
        }
        // Any unlisted code returns null with no side effect.
        return null
    }

}
