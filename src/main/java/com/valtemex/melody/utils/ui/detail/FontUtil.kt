/*
 * Walks a fragment's view tree and applies a typeface or a line-spacing multiplier to each
 * TextView it finds. The fragment entry points start from the root view and do nothing when the
 * fragment has no view. Recursion descends only through ViewGroup children, so the root view
 * itself is never changed.
 */
package com.valtemex.melody.utils.ui.detail

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment

object FontUtil {
    /**
     * The font file is read before the view check, so it is loaded even when the fragment has no
     * view.
     */
    fun changeAllPageTextToFont(fontPath: String, fragment: Fragment) {
        val tf: Typeface = loadFont(fontPath)
        val v = fragment.view ?: return

        doRecursiveSearchTextViewAndSetFont(v, tf)

    }

    fun changeAllPageTextToFont(font: Typeface, fragment: Fragment) {
        val v = fragment.view ?: return
        doRecursiveSearchTextViewAndSetFont(v, font)

    }

    fun doRecursiveSearchTextViewAndSetFont(view: View, tf: Typeface) {
        if (view is ViewGroup) {
            view.children.forEach {
                if (it is TextView) {
                    // Assigning a new typeface drops the old one's bold style. Fake bold is
                    // therefore switched on first, so text that was bold stays bold.
                    if (it.typeface.isBold || it.paint.isFakeBoldText) {
                        it.paint.isFakeBoldText = true
                    }

                    it.typeface = tf
                } else if (it is ViewGroup) {
                    doRecursiveSearchTextViewAndSetFont(it, tf)
                }
            }
        }
    }

    fun doRecursiveSearchTextViewAndSetLineSpace(view: View, lineSpace: Float?) {
        if (view is ViewGroup) {
            view.children.forEach {
                if (it is TextView) {
                    // Null resets the multiplier to 1. A value such as 1.5 gives 1.5 times the
                    // normal line height, and each call keeps the current extra spacing.
                    if (lineSpace == null) {
                        it.setLineSpacing(it.lineSpacingExtra, 1F)
                    } else {
                        it.setLineSpacing(it.lineSpacingExtra, lineSpace)
                    }
                } else if (it is ViewGroup) {
                    doRecursiveSearchTextViewAndSetLineSpace(it, lineSpace)
                }
            }
        }
    }


    /**
     * Creates a new Typeface from the file on every call; nothing is cached.
     */
    fun loadFont(path: String): Typeface {
        return Typeface.createFromFile(path)
    }

    fun changeAllPageTextLineSpace(lineSpace: Float?, fragment: Fragment) {
        val v = fragment.view ?: return

        doRecursiveSearchTextViewAndSetLineSpace(v, lineSpace)

    }

}
