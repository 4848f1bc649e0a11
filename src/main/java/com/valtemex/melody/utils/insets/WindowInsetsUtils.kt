/*
 * Lets a window draw behind the system bars and passes each frame of a view's inset animation,
 * with the running animations, to a caller's block; requires API 30.
 */
package com.valtemex.melody.utils.insets

import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsAnimation
import androidx.annotation.RequiresApi

@RequiresApi(value = 30)
object WindowInsetsUtils {

    @Deprecated("no usage")
    @JvmStatic
    private fun getSystemWindowInsetsInfo(view: View): WindowInfo {
        val windowInfo = WindowInfo(0, 0, 0, 0)
        view.setOnApplyWindowInsetsListener { _, insets ->
            windowInfo.setBottom(insets?.systemWindowInsetBottom ?: 0)
            windowInfo.setLeft(insets?.systemWindowInsetLeft ?: 0)
            windowInfo.setRight(insets?.systemWindowInsetRight ?: 0)
            windowInfo.setTop(insets?.systemWindowInsetTop ?: 0)
            Log.e("TEST", "inner:onApplyWindowInsets: $windowInfo")
            return@setOnApplyWindowInsetsListener insets
        }
        Log.e("TEST", "outer:onApplyWindowInsets: $windowInfo")
        return windowInfo
    }

    @RequiresApi(value = 30)
    @JvmStatic
    fun prepareToUseWindowInsets(
        view: View,
        window: Window,
        block: (insets: WindowInsets, runningAnimations: List<WindowInsetsAnimation?>) -> WindowInsets?
    ) {
        val callback: WindowInsetsAnimation.Callback =
            object : WindowInsetsAnimation.Callback(WindowInsetsAnimation.Callback.DISPATCH_MODE_CONTINUE_ON_SUBTREE) {
                override fun onProgress(
                    insets: WindowInsets,
                    runningAnimations: List<WindowInsetsAnimation?>
                ): WindowInsets {
                    // The block's return value is discarded, so the insets always pass on
                    // unchanged.
                    block.invoke(insets, runningAnimations)
                    return insets
                }
            }
        // Lets content extend behind the system bars, so the app rather than the decor view
        // handles the insets.
        window.setDecorFitsSystemWindows(false)
        // Setting this replaces any earlier animation callback on the view.
        view.setWindowInsetsAnimationCallback(callback)
    }

}
