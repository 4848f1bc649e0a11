/*
 * Extension helpers on Activity and BaseActivity2 for the soft keyboard, toasts, snack bars and
 * the shared loading dialog. Toasts swallow any Throwable, so a failed toast never reaches the
 * caller. showErrorToast goes through the String showToast. Both loading calls post onto the UI
 * thread before reaching LoadingDialogManager. The snack bar helpers ignore their receiver and
 * call SnackBarUtil statically.
 */
package com.valtemex.melody.utils.extension

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import app.dialog2.DialogStyle
import app.dialog2.SnackBarUtil
import app.dialog3.LoadingDialogManager
import app.ui.base.BaseActivity2
import com.valtemex.melody.R
import com.valtemex.melody.api.restapi.RequestException

fun Activity.hideSoftInput() {
    val imm = this
        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // 隐藏输入框
    val currentFoucs = this.window
    // Uses the decor view's window token, so the keyboard is hidden whichever view holds focus.
    imm.hideSoftInputFromWindow(
        currentFoucs.decorView.windowToken,
        InputMethodManager.HIDE_NOT_ALWAYS
    )
}

fun BaseActivity2.showSnackBar(str: String, isSuccess:Boolean = false) {
    SnackBarUtil.show(DialogStyle.TEXT, str, isSuccess)
}

fun BaseActivity2.showSnackBar(snack: SnackBarUtil.Snack) {
    SnackBarUtil.enqueueSnack(snack)
}

fun Activity.showSoftInput(view: View) {
    // 自动弹出键盘
    val inputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}

fun Activity.showToast(resId: Int) {
    try {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
    } catch (e: Throwable) {
    }
}

fun Activity.showToast(str: String) {
    try {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show()
    } catch (e: Throwable) {
    }
}

fun Activity.showErrorToast(exception: RequestException?) {
    try {
        // Falls back to the net_error string when the exception or its message is null.
        showToast(exception?.message?:getString(R.string.net_error))
    } catch (e: Throwable) {
    }
}

fun BaseActivity2.showLoading() {
    // runOnUiThread lets these be called from any thread, including coroutine or network
    // callbacks.
    runOnUiThread {
        LoadingDialogManager.showDialog()
    }
}

fun BaseActivity2.hideLoading() {
    runOnUiThread {
        LoadingDialogManager.dismissDialog()
    }
}
