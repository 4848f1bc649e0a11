package com.valtemex.melody.utils.ad

import android.content.Context
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.valtemex.melody.utils.log.TrendLog

/**
 * Starts the Pangle (CSJ) ad SDK once and hands out its ad manager to the splash and the
 * rewarded-video loaders.
 */
object TTAdManagerHolder {

    private const val APP_ID = "YOUR_CSJ_APP_ID"

    private var initialized = false

    @JvmStatic
    fun get(): TTAdManager = TTAdSdk.getAdManager()

    @JvmStatic
    fun init(context: Context) {
        if (initialized) return
        val app = context.applicationContext ?: context
        TTAdSdk.init(app, buildConfig(app))
        initialized = true
        TrendLog.i("TTAdManagerHolder", "CSJ ad sdk initialised")
    }

    private fun buildConfig(context: Context): TTAdConfig {
        return TTAdConfig.Builder()
            .appId(APP_ID)
            .appName(context.getString(com.pelroza.space.R.string.app_name))
            .debug(false)
            .build()
    }
}
