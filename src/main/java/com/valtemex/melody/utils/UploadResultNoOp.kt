/*
 * An upload result callback that accepts a success flag and a path, and does nothing.
 */
package com.valtemex.melody.utils

object UploadResultNoOp : (Boolean, String) -> Unit {
  override fun invoke(success: Boolean, path: String) {

  }

}
