/*
 * Plays a short vibration for a like action and for a message notification, and each one is
 * switched on or off by its own KVPrefs setting. initVibrator must run first; until then mVibrator
 * is null and both methods do nothing. On API 26 and later, both methods use the shared 50 ms
 * one-shot effect at amplitude 100 and ignore duration. Older versions vibrate for duration
 * milliseconds.
 */
package com.valtemex.melody.utils.vibrate

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import com.valtemex.melody.MainApplication
import com.valtemex.melody.utils.KVPrefs

/**
 * 震动工具类
 */
object VibrateHelper {

    private var mVibrator: Vibrator? = null // 震动器
    private var mLikeEffect: VibrationEffect? = null // 点赞震动效果

    init {
        // VibrationEffect exists only from Android O, so on older devices mLikeEffect stays null
        // and is never read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mLikeEffect = VibrationEffect.createOneShot(50, 100)
        }
    }

    /**
     * 初始化震动器
     */
    fun initVibrator(context: Context) {
        // The Vibrator comes from the application instance, not from the context that was passed
        // in.
        mVibrator = MainApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }

    /**
     * 点赞震动
     */
    fun doLikeVibrator(duration: Long = 50) {
        // The default is true, so a like vibrates until this key is stored as false.
        val openEffect = KVPrefs.getBoolean("KEY_VIBRATE_EFFECT", true)
        if (openEffect) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mVibrator?.vibrate(mLikeEffect)
            } else {
                mVibrator?.vibrate(duration)
            }
        }
    }

    /**
     * 消息提示震动
     */
    fun doNotificationVibrator(duration: Long = 50) {
        val notificationStyle = KVPrefs.getInt("KEY_NOTIFICATION_STYLE", 1)
        // Only the stored value 1, which is also the default, turns vibration on; any other value
        // turns it off.
        val vibrateEnable = notificationStyle == 1
        if (vibrateEnable) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mVibrator?.vibrate(mLikeEffect)
            } else {
                mVibrator?.vibrate(duration)
            }
        }
    }
}
