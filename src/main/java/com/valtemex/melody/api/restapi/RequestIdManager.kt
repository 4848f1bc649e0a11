/*
 * Builds per-request IDs from a random six-character prefix, made once and then reused, plus an
 * increasing counter, and logs each ID with its URL.
 */
package com.valtemex.melody.api.restapi

import com.valtemex.melody.utils.log.TrendLog
import kotlin.random.Random
import okhttp3.HttpUrl

object RequestIdManager {
    private const val mPrefCount = 6 // 前缀个数
    var requestPref = ""
    var count = 0

    private fun genRequestPref(): String {
        return buildString {
            var i = 0
            while (i < mPrefCount) {
                // Each position picks lowercase, uppercase or digit with equal odds; the three
                // branches yield ASCII codes 97 to 122, 65 to 90 and 48 to 57.
                when (Random.nextInt(0, 3)) {
                    0 -> {
                        // 字母
                        val charCode: Int = (Math.random() * 26 + 97).toInt()
                        append(charCode.toChar())
                    }
                    1 -> {
                        // 字母
                        val charCode: Int = (Math.random() * 26 + 65).toInt()
                        append(charCode.toChar())
                    }
                    else -> {
                        // 数字
                        val charCode: Int = (Math.random() * 10 + 48).toInt()
                        append(charCode.toChar())
                    }
                }
                i++
            }
        }
    }


    /**
     * Synchronized so that two concurrent calls cannot get the same counter value or generate two
     * prefixes.
     */
    @Synchronized
    fun getRequestId(url: HttpUrl): String {
        if (requestPref.isEmpty()) {
            requestPref = genRequestPref()
        }
        TrendLog.i("RequestId", "当前请求RequestId=${requestPref}-a${count} , 地址：${url.toUrl()}")
        // With prefix aB3x9Q and count 4, the ID is aB3x9Q-a4 and count becomes 5.
        val id = "$requestPref-a${count}"
        count++
        return id
    }
}
