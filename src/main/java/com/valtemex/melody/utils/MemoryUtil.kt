/*
 * Reads the device's available memory from ActivityManager and compares it with a required byte
 * count.
 */
package com.valtemex.melody.utils

import android.app.ActivityManager
import android.content.Context
import com.valtemex.melody.MainApplication

/**
 * 获取内存信息工具类
 */
object MemoryUtil {
    fun isMemoryAvailable(require: Long): Boolean {
        return memoryInfo.availMem >= require
    }

    val memoryInfo: ActivityManager.MemoryInfo
        get() {
            // A new MemoryInfo is built on every read; if no ActivityManager is returned, it comes
            // back unfilled.
            val memoryInfo = ActivityManager.MemoryInfo()
            val activityManager =
                MainApplication.requireInstance().getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            activityManager?.getMemoryInfo(memoryInfo)
            return memoryInfo
        }
}
