package com.valtemex.melody.utils

import android.graphics.Bitmap
import h.a.a.d.a
import h.a.a.d.d_2

class CompressAction(private val newSize: IntArray,
                     private val format: Bitmap.CompressFormat?,
                     private val highQuality: Boolean)
    : (a) -> Unit {
  override fun invoke(compress: a) {
    // Reads newSize[0] and newSize[1], so newSize needs at least two entries; quality is 95 or 50.
    d_2.a(compress, newSize[0], newSize[1], format, if (highQuality) 95 else 50)
  }
}
