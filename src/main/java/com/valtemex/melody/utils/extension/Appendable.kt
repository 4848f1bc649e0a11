/*
 * Wraps a SpannableStringBuilder seeded from a TextView's current text or from a plain
 * CharSequence.
 */
package com.valtemex.melody.utils.extension

import android.text.SpannableStringBuilder
import android.widget.TextView

/**
 * 富文本的拼接方法
 */
class Appendable {
    var textView: TextView? = null
    var text: CharSequence? = null
    lateinit var ssb: SpannableStringBuilder

    constructor(tv: TextView) {
        textView = tv
        // Only one of textView and text is ever set; the other stays null.
        ssb = SpannableStringBuilder(textView?.text)
    }

    constructor(str: CharSequence) {
        text = str
        ssb = SpannableStringBuilder(text)
    }
}
