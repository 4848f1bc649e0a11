/*
 * Fetches the global settings config from the server and stores it locally as JSON. The version of
 * the currently loaded local config is sent with the request. Only a response that is non-null,
 * marked successful and carrying a result replaces the stored copy. Any failure leaves existing
 * storage untouched.
 */
package app.common

import app.base.viewmodel.MelodyBaseViewModel
import com.google.gson.Gson
import com.valtemex.melody.MainApplication
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.requestbody.VersionBody
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.log.TrendLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class GlobalViewModel : MelodyBaseViewModel() {
    fun fetchGlobalConfig() {
        // The scope is created here rather than taken from the ViewModel, so it runs on the main
        // dispatcher independently of this ViewModel's lifecycle.
        CoroutineScope(Dispatchers.Main).launch {
            val localInfo = MainApplication.getInstance().loadGlobalConfig()
            // With no local config loaded, version 0 is sent.
            val version = localInfo?.version ?: 0L
            TrendLog.i(
                "GlobalViewModel",
                "开始获取：GlobalSettingConfig:$version"
            )
            // runCatching turns any exception from the call or from dataConvert into null, which
            // then takes the failure branch below.
            val webData = kotlin.runCatching {
                RequestManager.getInstance().apiService.getGlobalConfig(
                    VersionBody(version = version)
                ).dataConvert()
            }.getOrNull()

            if (!(webData != null && webData.isSuccess && webData.result != null)) {
                TrendLog.i(
                    "GlobalViewModel",
                    "获取GlobalSettingConfig失败"
                )
                // This cancels the coroutine launched above; the return stops the rest of the
                // block from running.
                cancel("wrong", IllegalStateException())
                return@launch
            }

            val config = Gson().toJson(webData.result)
            // The cached config is cleared first, then the fresh JSON is written under
            // KEY_GLOBAL_CONFIG.
            MainApplication.getInstance().clearGlobalConfig()
            KVPrefs.putString("KEY_GLOBAL_CONFIG", config)
            TrendLog.i(
                "GlobalViewModel",
                "获取GlobalSettingConfig：$config"
            )
        }
    }
}
