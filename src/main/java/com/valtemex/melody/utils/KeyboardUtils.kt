/*
 * Hides, shows and checks the soft keyboard for a given view. With a null view, each call does
 * nothing or returns false.
 */
package com.valtemex.melody.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

object KeyboardUtils {

    @JvmStatic
    fun hideKeyBoard(context: Context, view: View?) {
        view ?: return
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Focuses view and opens the soft keyboard for it.
     */
    @JvmStatic
    fun showKeyBoard(context: Context, view: View?) {
        view ?: return
        // The view is made focusable first because requestFocus has no effect on a view that
        // cannot take focus, and showSoftInput acts on the focused view.
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        view.requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Whether the soft keyboard is showing in view's window.
     */
    @JvmStatic
    fun isShowKeyboard(context: Context, view: View?): Boolean {
        view ?: return false
        // Root insets are null while the view is not attached, and that counts as not showing.
        val insets = ViewCompat.getRootWindowInsets(view) ?: return false
        return insets.isVisible(WindowInsetsCompat.Type.ime())
    }
}
