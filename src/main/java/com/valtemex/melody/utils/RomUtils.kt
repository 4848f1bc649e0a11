/*
 * Detects MIUI by reading a system property through reflection. If the property is empty or the
 * read fails, it falls back to the manufacturer name.
 */
package com.valtemex.melody.utils

import android.os.Build

object RomUtils {

    /**
     * MIUI sets the ro.miui.ui.version.name system property.
     */
    @JvmStatic
    fun isMiui(): Boolean {
        val version = runCatching {
            val systemProperties = Class.forName("android.os.SystemProperties")
            systemProperties.getMethod("get", String::class.java)
                .invoke(null, "ro.miui.ui.version.name") as String?
        }.getOrNull()
        if (!version.isNullOrEmpty()) return true
        return Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true)
    }
}
