/*
 * Screen size helpers for ad layouts. Sizes come from the display's real metrics, which include
 * the system bars. When no WindowManager or display is available, they fall back to the resources'
 * metrics.
 */
package com.valtemex.melody.utils.ad

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager

/**
 * Screen sizes for the ad slots: the express view size is given in dp, the image size in px.
 */
object UIUtils {

    private fun realMetrics(context: Context): DisplayMetrics {
        val metrics = DisplayMetrics()
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        @Suppress("DEPRECATION")
        wm?.defaultDisplay?.getRealMetrics(metrics) ?: metrics.setTo(context.resources.displayMetrics)
        return metrics
    }

    fun getScreenWidthDp(context: Context): Float {
        // A zero density would divide to infinity, so 1 is used instead.
        val density = context.resources.displayMetrics.density.takeIf { it > 0f } ?: 1f
        return getScreenWidthInPx(context) / density
    }

    fun getScreenWidthInPx(context: Context): Int = realMetrics(context).widthPixels

    fun getScreenHeight(context: Context): Int = realMetrics(context).heightPixels

    fun px2dip(context: Context, pxValue: Float): Int {
        val density = context.resources.displayMetrics.density.takeIf { it > 0f } ?: 1f
        // Adding 0.5 before truncating rounds to nearest. For example, 100 px at density 3 gives
        // 33.8, which becomes 33.
        return (pxValue / density + 0.5f).toInt()
    }
}
