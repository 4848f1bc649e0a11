/*
 * Passes a fixed size, format and quality to Compressor's default constraint.
 */
package com.valtemex.melody.utils

import android.graphics.Bitmap
import id.zelory.compressor.constraint.Compression
import id.zelory.compressor.constraint.default

class CompressAction(private val newSize: IntArray,
                     private val format: Bitmap.CompressFormat?,
                     private val highQuality: Boolean)
    : (Compression) -> Unit {
  override fun invoke(compress: Compression) {
    // Width comes from newSize[0] and height from newSize[1]; a null format throws here; quality
    // is 95 when highQuality, else 50.
    compress.default(newSize[0], newSize[1], format!!, if (highQuality) 95 else 50)
  }
}
