/*
 * Looks up string resources through the application instance, so callers need no Activity.
 */
package com.valtemex.melody.utils

import androidx.annotation.StringRes
import com.valtemex.melody.MainApplication

/**
 * 用应用的资源取文字，不需要界面上下文
 */
object I18nRes {

    fun getString(@StringRes resId: Int): String =
        MainApplication.getInstance().getString(resId)
}
