/*
 * An upload progress callback that accepts current and total sizes and does nothing.
 */
package com.valtemex.melody.utils

object UploadProgressNoOp : (Long, Long) -> Unit {
  override fun invoke(currentSize: Long, totalSize: Long) {

  }

}
