/*
 * Builds and sends analytics events. event() starts a TrackingBuilder, and the builder's track()
 * calls track here. track stamps device, account, preference and channel parameters onto the
 * builder. If UM is among its types, it then passes the event name and all parameters to
 * MobclickAgent.onEventObject. The shared parameters are written after the caller's own, so they
 * overwrite any caller value under the same key.
 */
package com.valtemex.melody.utils.tracking

import android.os.Build
import android.util.Log
import com.umeng.analytics.MobclickAgent
import com.valtemex.melody.MainApplication
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.utils.KVPrefs
import com.google.gson.Gson
import com.meituan.android.walle.WalleChannelReader

object TrackingHelper {

    val gson = Gson()

    /**
     * 设置共用的参数
     */
    private fun addCommonParams(builder: TrackingBuilder) {
        builder.addParams(TrackingKey.VERSION, 71)
        builder.addParams(TrackingKey.MODEL, Build.MODEL)
        builder.addParams(TrackingKey.MANUFACTURER, Build.MANUFACTURER)
        builder.addParams(TrackingKey.OS, Build.VERSION.RELEASE)
        builder.addParams(TrackingKey.INVITION_ID, KVPrefs.getString("invitation_code", ""))
        builder.addParams(TrackingKey.DAILY_LAUNCH_SOURCE, MainApplication.requireInstance().getExtraInfo());
        // Writes 1 or 0. A flag that was never stored counts as false and becomes 0.
        builder.addParams(TrackingKey.FIRST_ENTER, if (KVPrefs.getBoolean("is_first_start", false)) 1 else 0)
        builder.addParams(
            TrackingKey.IS_DAILY_FIRST_ENTER,
            if (KVPrefs.getBoolean("is_first_start_daily", false)) 1 else 0
        )
        builder.addParams(TrackingKey.IS_VIP, AccountManager.currentUserInfo.vipLevelInfo)
        // Writes 0 when vip is null or has no effectiveDays.
        builder.addParams(TrackingKey.ACTIVE_TIME, AccountManager.currentUserInfo.vip?.effectiveDays ?: 0)
        try {
            // If toInt throws, the catch skips only GENDER, and the parameters after it are still
            // added.
            builder.addParams(TrackingKey.GENDER, AccountManager.currentUserInfo.gender.toInt())
        } catch (e: Throwable) {

        }

        builder.addParams(TrackingKey.VERSION, 71)
        Log.i("TAG", "tracking = " + WalleChannelReader.getChannel(MainApplication.requireInstance()))
        builder.addParams(TrackingKey.CHANNELSL, WalleChannelReader.getChannel(MainApplication.requireInstance()))

        // Writes 2 when the preference is not set.
        builder.addParams(TrackingKey.IS_PURCHASE, KVPrefs.getInt("KEY_IS_PURCHASE", 2))
        builder.addParams(TrackingKey.IS_PURCHASE_EX_365, KVPrefs.getInt("KEY_IS_PURCHASE_365", 2))
    }

    public fun event(eventName: String): TrackingBuilder {
        return TrackingBuilder(eventName)
    }


    public fun trackingTwoDay() {
    }

    public fun track(builder: TrackingBuilder) {
        addCommonParams(builder)

        // Only UM triggers a send. Other types in the builder are ignored here.
        if (builder.contains(TrackingType.UM)) {
            MobclickAgent.onEventObject(MainApplication.requireInstance(), builder.eventName, builder.allParams())
        }
    }


}
