/*
 * Checks a server for a newer app version and hands the prompt to XUpdate. init configures the
 * XUpdate singleton with fixed request parameters, an HTTP service and logging. checkUpdate and
 * checkUpdateForLogin each send a check request built from APPKEY and 71 on a background
 * coroutine, then switch to the main thread to act on the result. A nonzero updateStatus leads to
 * update, which builds an XUpdate prompt for the check-version path. checkUpdate reports every
 * outcome with a toast, while checkUpdateForLogin stays silent and limits how often prompts
 * appear, using values stored in KVPrefs.
 */
package com.valtemex.melody.utils.update

import android.graphics.Color
import app.ui.base.BaseActivity2
import com.valtemex.melody.MainApplication
import com.valtemex.melody.R
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.requestbody.UpdateBody
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.TrendLog
import com.xuexiang.xupdate.XUpdate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object UpdateHelper {
    private val TAG = "Update"

    /**
     * Milliseconds in one day (86400 s × 1000). It is the minimum gap between prompts for
     * updateStatus 1.
     */
    const val CHECK_TIME = 86400000

    val APPKEY = "YOUR_APP_KEY"

    /**
     * The same updateType goes into the request body and into update. A failed response, a null
     * result and status 0 each end in a toast instead of a prompt.
     */
    fun checkUpdate(activity: BaseActivity2, updateType: Int) {
        GlobalScope.launch {
            // A failed request or conversion is reported to the user with a toast.
            runCatching {
                val resultResponse =
                    dataConvert(
                        RequestManager.getInstance().apiService.checkUpdate(
                            UpdateBody(
                                APPKEY,
                                71,
                                updateType,
                                null
                            )
                        )
                    )
                // GlobalScope.launch without a dispatcher runs on Dispatchers.Default, so toasts
                // and the dialog are posted to Main.
                GlobalScope.launch(Dispatchers.Main) {
                    if (!resultResponse.isSuccess || resultResponse.result == null) {
                        activity.showToast(
                            resultResponse.exception?.message ?: activity.getString(R.string.net_error)
                        )
                    } else if (resultResponse.result?.updateStatus == 0) {
                        // 已是最新版本
                        activity.showToast(activity.getString(R.string.check_update_passed))
                    } else {
                        update(activity, updateType)
                    }
                }
            }.onFailure { e ->
                GlobalScope.launch(Dispatchers.Main) {
                    activity.showToast(e.message ?: activity.getString(R.string.net_error))
                }
            }
        }
    }

    /**
     * Always asks with update type 0. Errors are caught by runCatching and ignored, so a failed
     * check shows nothing.
     */
    fun checkUpdateForLogin(activity: BaseActivity2) {
        GlobalScope.launch {
            runCatching {
                val resultResponse =
                    dataConvert(
                        RequestManager.getInstance().apiService.checkUpdate(
                            UpdateBody(
                                APPKEY,
                                71,
                                0,
                                null
                            )
                        )
                    )
                GlobalScope.launch(Dispatchers.Main) {
                    if (!resultResponse.isSuccess || resultResponse.result == null) {
                        return@launch
                    }
                    val updateInfo = resultResponse.result ?: return@launch
                    if(updateInfo.updateStatus != 0){
                        // The red-dot event is posted for any nonzero status before the throttling
                        // below, so it fires even when the prompt is then skipped.
                        LiveEventBus.get().with("KEY_SHOW_RED_DOT").post()
                        TrendLog.d("xupdate", "checkUpdateForLogin: --->  " + updateInfo.updateStatus)

                        // Status 3 prompts once per versionCode. For example, if the stored value
                        // is 0 and the server sends 72, then 72 is stored and the prompt shows; a
                        // later login that again gets 72 returns early.
                        if (updateInfo.updateStatus == 3) {
                            val updatedVersion = KVPrefs.getInt("KEY_UPDATED_VERSION", 0)
                            if (updateInfo.versionCode == updatedVersion) {
                                //上次已经提示过了
                                return@launch
                            } else {
                                KVPrefs.putInt("KEY_UPDATED_VERSION", updateInfo.versionCode)
                            }
                        } else if (updateInfo.updateStatus == 1) {
                            //隔一天提示
                            val lastUpdateTime = KVPrefs.getLong("KEY_LAST_UPDATE_TIME", 0L)
                            // With the default 0 the gap is huge, so the first prompt shows. If
                            // the last prompt was 10 hours ago, the gap is 36,000,000 < 86,400,000
                            // and the prompt is skipped.
                            val elapsedSinceLastUpdate = System.currentTimeMillis() - lastUpdateTime
                            // This is written only when the prompt shows, so a prompt needs a day
                            // since the last prompt.
                            if (elapsedSinceLastUpdate < CHECK_TIME) {
                                return@launch
                            }
                            KVPrefs.putLong("KEY_LAST_UPDATE_TIME", System.currentTimeMillis())
                        }
                        // Statuses other than 1 and 3 reach this line on every login with no
                        // throttling.
                        update(activity, 0)
                    }
                }
            }
        }
    }

    /**
     * The params match the UpdateBody fields (appKey, versionCode 71). isGet(false) selects POST,
     * and auto mode is off. Update failures and library log lines go to TrendLog.
     */
    fun init(application: MainApplication) {
        XUpdate.get()
            .debug(false)
            .isWifiOnly(false)
            .isGet(false)
            //自定义更新接口api
            .param("versionCode", 71)
            .param("ext", Any())
            .param("appKey", APPKEY)
            .isAutoMode(false).setOnUpdateFailureListener {
                TrendLog.e(TAG, it.detailMsg)
            }
            .supportSilentInstall(true)
            //设置更新接口网络请求方式
            .setIUpdateHttpService(UpdateHttpService())
            .setILogger { code: Int, tag: String, msg: String, throwable: Throwable? ->
                throwable?.printStackTrace()
                TrendLog.e(tag, msg)
            }
            .init(application)
    }

    /**
     * Passes only a relative path and the type. The request itself uses the params and
     * UpdateHttpService set in init.
     */
    fun update(activity: BaseActivity2, updateType: Int) {
        XUpdate.newBuild(activity)
            .updateUrl("/assistant/app/check-version/v2")
            .updateType(updateType)
            .promptThemeColor(activity.resources.getColor(R.color.main_color_purple_694bff))
            .promptButtonTextColor(Color.WHITE)
            .update()
    }
}
