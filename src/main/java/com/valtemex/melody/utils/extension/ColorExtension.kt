package com.valtemex.melody.utils.extension

import android.graphics.drawable.Drawable

fun Int.genColorWithAlpha(alpha: Float):Int {
    var alphaValue = (alpha * 255).toInt()
    // Clamps alpha to 0..255; e.g. 0.5 gives 127 (127.5 truncated), and 0xFF336699 becomes
    // 0x7F336699.
    alphaValue = if (alphaValue > 255) 255 else (if (alphaValue < 0) 0 else alphaValue)

    val rgb = this and 0x00FFFFFF

    // The low 24 bits are masked, so adding the shifted alpha cannot carry into them.
    return (alphaValue shl 24) + rgb
}

@JvmName("genColorWithAlphaOf")
fun genColorWithAlpha(color: Int, alpha: Float): Int = color.genColorWithAlpha(alpha)

/** A copy of this (badge) drawable for one view alone, so that its bounds and colour are not shared with other rows. */
fun Drawable?.ownCopy(): Drawable? = this?.constantState?.newDrawable()?.mutate()
