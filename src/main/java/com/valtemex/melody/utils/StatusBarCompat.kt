package com.valtemex.melody.utils

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.view.ViewCompat

/**
 * Status bar helpers. Pages draw under the status bar (BaseActivity2 adds the status bar height
 * as top margin), so setStatusBarColor also lays the content out behind it.
 */
object StatusBarCompat {

    @JvmStatic
    fun setStatusBarColor(activity: Activity?, color: Int) {
        val window = activity?.window ?: return
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
        val decorView = window.decorView
        decorView.systemUiVisibility = decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    /**
     * lightStatusBar true gives dark status bar icons (for light backgrounds), false light icons.
     */
    @JvmStatic
    fun setLightStatusBar(activity: Activity?, lightStatusBar: Boolean) {
        val decorView = activity?.window?.decorView ?: return
        val flags = decorView.systemUiVisibility
        decorView.systemUiVisibility = if (lightStatusBar) {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    /**
     * Sets the status bar color, and whether the page's root view keeps out of the status bar
     * (fitsSystemWindows).
     */
    @JvmStatic
    fun setFitSystemForTheme(activity: Activity?, fitSystemForTheme: Boolean, color: Int) {
        activity ?: return
        setStatusBarColor(activity, color)
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        val child = content.getChildAt(0) ?: return
        child.fitsSystemWindows = fitSystemForTheme
        ViewCompat.requestApplyInsets(child)
    }

    @JvmStatic
    fun getStatusBarHeight(context: Context?): Int {
        val resources = context?.resources ?: Resources.getSystem()
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
    }
}
