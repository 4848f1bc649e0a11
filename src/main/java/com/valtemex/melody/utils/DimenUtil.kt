package com.valtemex.melody.utils

import android.content.res.Resources
import android.util.TypedValue

/**
 * 尺寸换算（dp/sp 转 px、按屏宽缩放）与类型位标记判断。
 * Int 参数得到取整后的 Int（用于布局参数、padding），Float 参数得到不取整的 Float（用于绘制、圆角、字号）。
 */
object DimenUtil {

    /**
     * 设计稿宽度（dp），scaleWidth 以此为基准按屏宽缩放
     */
    private const val DESIGN_WIDTH_DP = 375f

    private val displayMetrics
        get() = Resources.getSystem().displayMetrics

    /**
     * dp 转 px，四舍五入；如密度 3 时 dpToPx(10) = 30
     */
    fun dpToPx(dp: Int): Int {
        return (dp * displayMetrics.density + 0.5f).toInt()
    }

    /**
     * dp 转 px，不取整；如密度 3 时 dpToPx(1.5f) = 4.5f
     */
    fun dpToPx(dp: Float): Float {
        return dp * displayMetrics.density
    }

    fun dp2px(dp: Int): Int = dpToPx(dp)

    fun dp2px(dp: Float): Float = dpToPx(dp)

    fun dp(dp: Int): Int = dpToPx(dp)

    fun dp(dp: Float): Float = dpToPx(dp)

    /**
     * sp 转 px，随系统字体缩放
     */
    fun spToPx(sp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, displayMetrics)
    }

    /**
     * 把设计稿（宽 375dp）上的尺寸按当前屏幕宽度等比换算成 px
     */
    fun scaleWidth(size: Int): Int {
        // Uses the whole display width in pixels, so on a 1080px-wide screen scaleWidth(375) = 1080.
        return (size * displayMetrics.widthPixels / DESIGN_WIDTH_DP + 0.5f).toInt()
    }

    /**
     * value 是否含有 flag 的全部位；如 hasFlag(5, 4) = true，hasFlag(5, 2) = false
     */
    fun hasFlag(value: Int, flag: Int): Boolean = (value and flag) == flag

    /**
     * 内容类型位判断，同 hasFlag
     */
    fun hasType(value: Int, type: Int): Boolean = hasFlag(value, type)
}
