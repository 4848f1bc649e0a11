package com.valtemex.melody.utils

/**
 * 尺寸换算的扩展写法，结果同 DimenUtil（Int 取整，Float 不取整）
 */

/** 如 106.dp，dp 转 px */
val Int.dp: Int
    get() = DimenUtil.dpToPx(this)

/** 如 4f.dpF，dp 转 px */
val Float.dpF: Float
    get() = DimenUtil.dpToPx(this)

fun Int.dp2px(): Int = DimenUtil.dp2px(this)

fun Int.dpToPx(): Int = DimenUtil.dpToPx(this)

fun Float.dp2Px(): Float = DimenUtil.dp2px(this)
