/*
 * Fragment counterparts of the activity helpers. Toasts go through requireContext with any failure
 * swallowed. Snack bars show only when rootView is set. Loading dialog calls are skipped unless
 * the fragment is added and not detached.
 */
package com.valtemex.melody.utils.extension

import android.widget.Toast
import androidx.fragment.app.Fragment
import app.dialog2.DialogStyle
import app.dialog2.SnackBarUtil
import app.dialog3.LoadingDialogManager
import app.ui.base.BaseFragment
import com.valtemex.melody.R
import com.valtemex.melody.api.restapi.RequestException

fun Fragment.showToast(resId: Int) {
    try {
        // requireContext throws when the fragment has no context; the catch absorbs that.
        Toast.makeText(requireContext(), resId, Toast.LENGTH_SHORT).show()
    } catch (e: Throwable) {
    }
}

fun Fragment.showToast(str: String) {
    try {
        Toast.makeText(requireContext(), str, Toast.LENGTH_SHORT).show()
    } catch (e: Throwable) {
    }
}

fun Fragment.showErrorToast(exception: RequestException?) {
    try {
        showToast(exception?.message?:getString(R.string.net_error))
    } catch (e: Throwable) {
    }
}

fun BaseFragment.showSnackBar(str: String, isSuccess:Boolean = false) {
    if (this.rootView == null) return
    SnackBarUtil.show(DialogStyle.TEXT, str, isSuccess)
}

fun BaseFragment.showLoading(autoHide: Boolean = true) {
    if (!isAdded || isDetached) {
        return
    }
    // Unlike the activity version, this calls the dialog manager directly on the current thread,
    // with no runOnUiThread.
    LoadingDialogManager.showDialog(autoHide)
}

fun BaseFragment.hideLoading() {
    if (!isAdded || isDetached) {
        return
    }
    LoadingDialogManager.dismissDialog()
}
