package com.valtemex.melody.utils

import java.math.BigDecimal

object PayUtils {
    fun getMoneyDisplayStr(cent: Long): String {
        // Reads cents with scale 2, so 1234 becomes 12.34 and prints "12.34".
        return String.format("%.2f", BigDecimal.valueOf(cent, 2));
    }
}
