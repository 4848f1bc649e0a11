package com.valtemex.melody.utils

import android.content.Context
import com.valtemex.melody.utils.log.TrendLog

/**
 * Reads the device's advertising ids (OAID, VAID, AAID) and hands them to the listener as lines of
 * "NAME: value". The ids come from the MSA device-id service (com.bun.miitmdid), which is not part
 * of this build: no provider answers, so, as on a device without the service, the listener is not
 * called and the ads start without an OAID.
 */
class DemoHelper(private val appIdsUpdater: AppIdsUpdater?) {

    interface AppIdsUpdater {
        fun onIdsValid(ids: String?)
    }

    fun getDeviceIds(context: Context, isGetOAID: Boolean, isGetVAID: Boolean, isGetAAID: Boolean) {
        TrendLog.i(TAG, "device ids not supported here (oaid=$isGetOAID vaid=$isGetVAID aaid=$isGetAAID)")
    }

    companion object {
        private const val TAG = "DemoHelper"
    }
}
