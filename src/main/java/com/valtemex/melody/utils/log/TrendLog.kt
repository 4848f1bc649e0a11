/*
 * Static log methods that pass tag and message unchanged to the matching LogRecorder method;
 * @JvmStatic lets Java call them directly.
 */
package com.valtemex.melody.utils.log

/**
 * 应用日志入口，转交 LogRecorder（logcat 与日志文件）
 */
object TrendLog {

    @JvmStatic
    fun d(tag: String, msg: String?) {
        LogRecorder.d(tag, msg)
    }

    @JvmStatic
    fun i(tag: String, msg: String?) {
        LogRecorder.i(tag, msg)
    }

    @JvmStatic
    fun e(tag: String, msg: String?) {
        LogRecorder.e(tag, msg)
    }

    @JvmStatic
    fun v(tag: String, msg: String?) {
        LogRecorder.v(tag, msg)
    }
}
