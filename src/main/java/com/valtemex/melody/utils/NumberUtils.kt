/*
 * Divides longs into rounded doubles and shortens counts into short strings with a k, w or m
 * suffix.
 */
package com.valtemex.melody.utils

import java.math.BigDecimal
import kotlin.math.abs

object NumberUtils {
    fun div(dividend: Long, divisor: Long, scale: Int): Double {
        require(scale >= 0) { "The scale must be a positive integer or zero" }
        val bigDividend = BigDecimal(dividend)
        val bigDivisor = BigDecimal(divisor)
        // Rounds half up to scale decimals, e.g. div(61250, 1000, 1) = 61.3. A divisor of 0 throws.
        return bigDividend.divide(bigDivisor, scale, java.math.BigDecimal.ROUND_HALF_UP).toDouble()
    }

    fun simplifyNumber(num: Long?): String {
        if (num == null) {
            return ""
        }
        // The sign is split off and added back, so 999 stays "999", 1500 gives "1.5k", -2500 gives
        // "-2.5k", and 61250 gives div(61250, 10000, 1) = 6.1, so "6.1w". Whole values keep a
        // decimal, as 2000 gives "2.0k".
        val realNum = abs(num)
        val prefix = if (num < 0) "-" else ""
        if (realNum < 1000) {
            return "$prefix$realNum"
        }
        if (realNum.toInt() in 1000..9999) {
            val div = div(realNum, 1000, 1)
            return "$prefix${div}k"
        }
        if (realNum >= 10000) {
            val div = div(realNum, 10000, 1)
            return "$prefix${div}w"
        }
        return ""
    }

    // [61.2, "k"]
    fun simplifyNumberWithoutPostfix(number: Long?): Array<String> {
        if (number == null) {
            return arrayOf("", "")
        }
        return if (number < 1000) {
            arrayOf("$number", "")
        } else if (number.toInt() in 1000 until 1000000) {
            val div = div(number, 1000, 1)
            arrayOf("$div", "k")
        } else if (number >= 1000000) {
            val div = div(number, 1000000, 1)
            arrayOf("$div", "m")
        } else {
            arrayOf("", "")
        }
    }
}
