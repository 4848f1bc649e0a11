/*
 * Observer that, for each successful WrapResult whose result is a SettingConfig, passes it to
 * AccountManager.updateSettingConfig. Other result types are skipped, and a value that is not a
 * WrapResult throws ClassCastException.
 */
package com.valtemex.melody.ui.home

import androidx.lifecycle.Observer
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.SettingConfig

class SettingConfigObserver<T> : Observer<T> {
    override fun onChanged(it: T) {
        if ((it as WrapResult<*>).isSuccess && it.result != null) {
            run action@ {
                val settingConfig = it.result as? SettingConfig ?: return@action
                AccountManager.updateSettingConfig(settingConfig)
            }
        }
    }
}
