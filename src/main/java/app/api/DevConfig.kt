/*
 * Reads developer switches from KVPrefs once, when the object loads. The logging, service and
 * timing-test setters apply a change only while isDevMode is true, and write each accepted change
 * back to KVPrefs.
 */
package app.api

import com.valtemex.melody.utils.KVPrefs

object DevConfig {

    var isDevMode = KVPrefs.getBoolean("KEY_DEV_MODE", false)

    private var logEnabled = KVPrefs.getBoolean("KEY_OPEN_LOG", false)

    private var devService = KVPrefs.getString("KEY_DEV_SERVICE", "RELEASE")

    /**
     * Reads true only when dev mode and the stored log flag are both on.
     */
    var isDebugLogging: Boolean
        get() = isDevMode && logEnabled
        set(value) {
            if (!isDevMode) return
            logEnabled = value
            KVPrefs.putBoolean("KEY_OPEN_LOG", value)
        }

    /**
     * Any stored service value other than DEBUG reads as false.
     */
    val isDebugService: Boolean
        get() = if (isDevMode) devService == "DEBUG" else false


    /**
     * Stores true as DEBUG and false as RELEASE.
     */
    fun setDevService(value: Boolean) {
        if (!isDevMode) return
        devService = if (value) "DEBUG" else "RELEASE"
        KVPrefs.putString("KEY_DEV_SERVICE", devService)
    }

    var isTimingMsgTest = KVPrefs.getBoolean("KEY_DEV_TIMING_MSG_TEST", false)
        set(value) {
            if (!isDevMode) return
            field = value
            KVPrefs.putBoolean("KEY_DEV_TIMING_MSG_TEST", value)
        }
}
