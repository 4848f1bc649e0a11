package com.valtemex.melody.utils.push

import com.meituan.android.walle.WalleChannelReader
import com.umeng.commonsdk.UMConfigure
import com.valtemex.melody.MainApplication

/**
 * Full start of the Umeng SDK (analytics and push), run once the user is logged in and has
 * agreed to the privacy policy; PushHelper.preInit only did the pre-start.
 */
object UMConfig {

    @JvmStatic
    fun initUM() {
        val app = MainApplication.getApplicationInstance()
        // The install channel comes from the APK; without one the default channel is used.
        val channel = WalleChannelReader.getChannel(app) ?: PushConstants.CHANNEL
        UMConfigure.init(
            app,
            PushConstants.APP_KEY,
            channel,
            UMConfigure.DEVICE_TYPE_PHONE,
            PushConstants.MESSAGE_SECRET
        )
    }
}
