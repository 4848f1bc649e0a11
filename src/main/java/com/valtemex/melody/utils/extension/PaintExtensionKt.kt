/*
 * Computes the distance from a text line's vertical center down to its baseline.
 */
@file:JvmName("PaintExtensionKt")

package com.valtemex.melody.utils.extension

import android.graphics.Paint

/**
 * 获取当前绘制文字y轴起始点
 */
fun Paint.getBaseline(): Float {
    val fm = fontMetrics
    // Example: ascent -30 and descent 10 give (10 + 30) / 2 - 10 = 10.
    return (fm.descent - fm.ascent) / 2 - fm.descent
}
