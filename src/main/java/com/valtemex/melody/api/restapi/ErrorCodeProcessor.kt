/*
 * Handles non-200 HTTP responses for CallImpl: 401 and 403 end the session and route to login,
 * reporting the code as handled, while any other code is reported as unhandled so that the
 * caller's failure callback runs. Server error text is read from the error body as BaseResp JSON
 * and shown as a toast.
 */
package com.valtemex.melody.api.restapi

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.google.gson.Gson
import com.valtemex.melody.MainApplication
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.model.BaseResp
import com.valtemex.melody.ui.home.MainActivity
import com.valtemex.melody.utils.manager.ActivityStackManager
import com.valtemex.melody.utils.router.Routers
import retrofit2.Response as RetrofitResponse

object ErrorCodeProcessor {

    /**
     * Returns true after toasting the msg of the first non-empty body line; a null or empty body,
     * or a parse exception, gives false.
     */
    private fun readErrorMsgFromResponse(r: RetrofitResponse<*>): Boolean {
        return try {
            r.errorBody()?.charStream()?.readLines()?.forEach { s ->
                val resp = Gson().fromJson(s, BaseResp::class.java)
                if (s.isNotEmpty()) {
                    Toast.makeText(MainApplication.requireInstance().applicationContext, resp.msg, Toast.LENGTH_SHORT).show()
                    return true
                }

            }
            false
        } catch (e: Throwable) {
            false
        }
    }

    fun <T> handleErrorForTokenFailed(response: RetrofitResponse<T>, handled: (Boolean) -> Unit) {
        when (response.code()) {
            // 认证异常，跳转登录页面
            401 -> {
                // mainPageVisible acts as a one-shot guard: once a 401 has been processed, later
                // 401s return without calling handled, so their callers receive no callback at
                // all.
                if (MainActivity.mainPageVisible) {
                    return
                }
                MainActivity.mainPageVisible = true
                // Toasts and activity changes are posted to the main looper, so this branch does
                // not depend on the thread the response arrived on.
                Handler(Looper.getMainLooper()).post {
                    readErrorMsgFromResponse(response)
                    Toast.makeText(
                        MainApplication.requireInstance().applicationContext,
                        response.message().takeIf { it.isNotEmpty() } ?: run {
                            MainApplication.requireInstance().resources.getString(R.string.notice_get_token_error)
                        },
                        Toast.LENGTH_SHORT
                    ).show()
                    val topActivity = ActivityStackManager.topActivity
                    if (topActivity != null) {
                        ActivityStackManager.activityStack?.forEach {
                            it.finish()
                        }
                        AccountManager.logoutAndQuitChannels()
                        Routers.toLoginActivity(topActivity)
                    }
                }
                // handled(true) runs before the posted block executes, so the caller learns of the
                // 401 ahead of the logout.
                handled(true)
            }
            // Unlike 401, this branch runs on the calling thread and has no guard, so every 403
            // repeats the logout and the redirect.
            403 -> {
                val topActivity = ActivityStackManager.topActivity
                if (topActivity != null) {
                    Routers.toLoginActivity(topActivity)
                    topActivity.finish()
                }

                AccountManager.logoutAndQuitChannels()
                readErrorMsgFromResponse(response)

                // Errors thrown by the caller's callback are logged here.
                try {
                    handled(true)
                } catch (e: Throwable) {
                    Log.e("ErrorCodeProcessor", "handled callback failed", e)
                }
            }
            else -> {
                try {
                    handled(false)
                } catch (e: Throwable) {
                    Log.e("ErrorCodeProcessor", "handled callback failed", e)
                }
            }
        }
    }
}
