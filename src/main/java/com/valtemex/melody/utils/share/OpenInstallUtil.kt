/*
 * Registers an install channel as the user's invitation code and skips any channel already
 * recorded as bound. onOpenInstallParamsGot either registers the channel at once or, when
 * AccountManager.hasInfo() is false, saves it under KEY_OPEN_INSTALL_PARAMS. bindUserShare later
 * registers that saved value. On success, both paths add the channel to the comma-joined
 * KEY_OPEN_INSTALL_BIND list and post KEY_BIND_INVITE_CODE.
 */
package com.valtemex.melody.utils.share

import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.TrendLog
import app.profile.viewmodel.UserProfileViewModel
import com.fm.openinstall.model.AppData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object OpenInstallUtil {

    /**
     * After a failure or an exception, the saved channel stays in place, so a later call tries
     * again.
     */
    fun bindUserShare() {
        TrendLog.i("OpenInstall", "bindUserShare")
        val appDataChannel = KVPrefs.getString("KEY_OPEN_INSTALL_PARAMS", "")
        // Comma-separated list of channels that were already bound
        var bindedChannels = KVPrefs.getString("KEY_OPEN_INSTALL_BIND", "")
        TrendLog.i("OpenInstall", "bindUserShare appData:${appDataChannel} , bindedChannels:${bindedChannels}")
        // An empty saved channel also returns here, because "".split(",") gives [""] and a list
        // like ",abc" splits to ["", "abc"].
        if (bindedChannels.split(",").contains(appDataChannel)) {
            return
        }
        if (appDataChannel.isNotEmpty()) {
            CoroutineScope(Dispatchers.Main).launch {
                TrendLog.i("OpenInstall", "request invitation code")
                // Any thrown error becomes null, and the success check treats null as a failed
                // registration.
                val result = try {
                    UserProfileViewModel().registryInvitationCode(appDataChannel)
                } catch (e: Throwable) {
                    null
                }
                TrendLog.i("OpenInstall", "result = ${result?.isSuccess}")
                if (result?.isSuccess == true) {
                    bindedChannels += ",${appDataChannel}"
                    KVPrefs.putString("KEY_OPEN_INSTALL_BIND", bindedChannels)
                    // Clearing the saved channel makes the next call stop at the contains check.
                    KVPrefs.putString("KEY_OPEN_INSTALL_PARAMS", "")
                    LiveEventBus.get().with("KEY_BIND_INVITE_CODE").post()
                }
            }
        }
    }

    fun onOpenInstallParamsGot(appData: AppData) {
        TrendLog.d("OpenInstall", "getInstall : installData = $appData")
        var bindedChannels = KVPrefs.getString("KEY_OPEN_INSTALL_BIND", "")
        if (bindedChannels.split(",").contains(appData.channel)) {
            return
        }
        // This path never touches KEY_OPEN_INSTALL_PARAMS, so any earlier pending value is left as
        // it was.
        if (AccountManager.hasInfo()) {
            CoroutineScope(Dispatchers.Main).launch {
                val result = try {
                    UserProfileViewModel().registryInvitationCode(appData.channel)
                } catch (e: Throwable) {
                    null
                }
                if (result?.isSuccess == true) {
                    bindedChannels += ",${appData.channel}"
                    KVPrefs.putString("KEY_OPEN_INSTALL_BIND", bindedChannels)
                    LiveEventBus.get().with("KEY_BIND_INVITE_CODE").post()
                }
            }
        } else {
            // Not logged in yet: keep the channel until bindUserShare is called
            KVPrefs.putString("KEY_OPEN_INSTALL_PARAMS", appData.channel)
        }
    }
}
