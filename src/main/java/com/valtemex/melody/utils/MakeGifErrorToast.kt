/*
 * Shows a short toast with the gif_too_much string resource, using ActivityStackManager's top
 * activity as the context.
 */
package com.valtemex.melody.utils

import android.widget.Toast
import com.valtemex.melody.MainApplication
import com.valtemex.melody.R
import com.valtemex.melody.utils.manager.ActivityStackManager

fun makeGifErrorToast() {
  Toast.makeText(ActivityStackManager.getTopActivity(), MainApplication.appContext.getString(R.string.gif_too_much), Toast.LENGTH_SHORT).show()
}
