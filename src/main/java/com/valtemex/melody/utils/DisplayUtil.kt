package com.valtemex.melody.utils

import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics

object DisplayUtil {

    private var appContext: Context? = null

    /**
     * Called once from MainApplication; dp2px and calls with a null context then use the app's
     * display metrics.
     */
    @JvmStatic
    fun initialize(context: Context) {
        appContext = context.applicationContext ?: context
    }

    @JvmStatic
    fun getScreenWidth(context: Context?): Int = metrics(context).widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context?): Int = metrics(context).heightPixels

    @JvmStatic
    fun dp2px(dp: Number): Int = (dp.toFloat() * metrics(null).density + 0.5f).toInt()

    private fun metrics(context: Context?): DisplayMetrics =
        (context ?: appContext)?.resources?.displayMetrics ?: Resources.getSystem().displayMetrics
}
