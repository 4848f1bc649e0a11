/*
 * Builds styled text for a TextView or CharSequence through an Appendable chain. It also animates
 * a moving colour gradient over a TextView's text and cuts text to fit a number of lines beside
 * icons. A chain starts with beginAppend, adds pieces with the append overloads and
 * appendTypeface, and ends with done, which sets ssb on textView when there is one; get returns
 * ssb directly. ellipsizeString splits the string at newlines and breaks each part into
 * width-limited pieces through measureTextLength. It then joins the pieces up to the line limit
 * and ends the last one with dots when text was left out.
 */
@file:JvmName("TextViewExtensionKt")

package com.valtemex.melody.utils.extension

import android.animation.ValueAnimator
import android.graphics.LinearGradient
import android.graphics.Shader
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import com.valtemex.melody.R

/**
 * Returns the same Appendable so that calls can be chained.
 */
fun Appendable.append(char: CharSequence): Appendable {
    ssb.append(char)
    return this
}

fun Appendable.get(): CharSequence {
    return ssb
}

/**
 * Empty text returns before any span is made. SPAN_EXCLUSIVE_EXCLUSIVE keeps the color from
 * spreading to text appended next to this piece later.
 */
inline fun Appendable.append(text: String, color: Int): Appendable {
    if (text.isEmpty()) {
        return this
    }
    // This local ssb shadows the Appendable's own ssb; only this piece carries the span when it is
    // appended.
    val ssb = SpannableStringBuilder(text)
    ssb.setSpan(ForegroundColorSpan(color), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    append(ssb)
    return this
}

inline fun Appendable.append(text: String, color: Int, textSize: Int): Appendable {
    if (text.isEmpty()) {
        return this
    }
    val ssb = SpannableStringBuilder(text)
    ssb.setSpan(ForegroundColorSpan(color), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    // textSize is in pixels, because AbsoluteSizeSpan is built without its dip flag.
    ssb.setSpan(AbsoluteSizeSpan(textSize), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    append(ssb)
    return this
}

inline fun Appendable.append(
    text: String,
    color: Int,
    crossinline onClick: () -> Unit
): Appendable {
    if (text.isEmpty()) {
        return this
    }


    // Clickable spans only get taps when the TextView uses LinkMovementMethod. When textView is
    // null the click span is still added, but nothing sets the movement method.
    textView?.movementMethod = LinkMovementMethod()
    val ssb = SpannableStringBuilder(text)
    ssb.setSpan(
        object : ClickableSpan() {
            override fun onClick(widget: View) {
                onClick.invoke()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // super applies the default link look; only the underline is then turned off.
                ds.isUnderlineText = false
            }
        },
        0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    ssb.setSpan(ForegroundColorSpan(color), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    append(ssb)
    return this
}

/**
 * typeface is a StyleSpan style constant such as Typeface.BOLD, not a Typeface object.
 */
inline fun Appendable.appendTypeface(text: String, typeface: Int): Appendable {
    if (text.isEmpty()) {
        return this
    }
    val ssb = SpannableStringBuilder(text)
    ssb.setSpan(StyleSpan(typeface), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    append(ssb)
    return this
}

inline fun Appendable.done() {
    // When textView is null nothing is set, and the built text is reachable only through get.
    textView?.let { it.text = ssb }
}

inline fun CharSequence.beginAppend(): Appendable {
    return Appendable(this)
}

inline fun TextView.beginAppend(): Appendable {
    return Appendable(this)
}


inline fun TextView.doColorShine() {
    val originColor = this.currentTextColor
    val anim = ValueAnimator.ofArgb(
        originColor,
        this.resources.getColor(R.color.main_color_purple_694bff),
        this.resources.getColor(R.color.red_dot_ff4b87),
        this.resources.getColor(R.color.blue_64beff),
        this.resources.getColor(R.color.pink_4fffdef2),
        originColor
    )
    anim.duration = 3 * 1000

    // c1 to c3 hold the colours of the last three frames, oldest first. Each update drops c1,
    // shifts the others and adds the new colour, so the gradient shows a short trail of the colour
    // change.
    var c1: Int = originColor
    var c2: Int = originColor
    var c3: Int = originColor

    anim.interpolator = AccelerateDecelerateInterpolator()

    anim.addUpdateListener {

        c1 = c2
        c2 = c3
        c3 = it.animatedValue as Int
        // The gradient runs diagonally from the view's top-left to its bottom-right corner, and
        // REPEAT affects only text drawn outside that box.
        val linearGradient = LinearGradient(
            0f,
            0f,
            width.toFloat(),
            height.toFloat(),
            intArrayOf(c1, c2, c3),
            null,
            Shader.TileMode.REPEAT
        )
        // The shader on the paint overrides the solid text colour, and invalidate redraws with it.
        // Nothing removes the shader when the animation ends, so the last gradient stays.
        paint.shader = linearGradient
        invalidate()
    }

    anim.start()
}

/**
 * 处理文字超过长度要截断的问题
 * [str]
 * [lines] 行数
 * [width] 最大宽度
 * [startIconWidth]  左侧 icon 宽度
 * [endIconWidth] 右侧 icon 宽度
 */
fun TextView.ellipsizeString(
    str: String, lines: Int,
    width: Int, startIconWidth: Int, endIconWidth: Int
): String? {
    // 全部的文字宽度
    val textWidth: Float = paint.measureText(str)

    // 测试宽度够不够显示这么多文字, 够的话, 就不需要截断了
    if (textWidth < width && !str.contains("\n")) {
        return str
    }

    // Reached only for an empty string when width is 0 or less, since an empty string measures 0
    // and the first check returns it otherwise.
    if (str.isEmpty()) {
        return str
    }

    // 记录按行拆分的文字
    val splitText = mutableListOf<String>()

    val spacingStr = str.split("\n")

    spacingStr.forEach {
        Log.i("TAG", "spacingStr text = $it")
    }

    // 根据换行符分割
    spacingStr.let {
        it.forEachIndexed { index, s ->
            this.measureTextLength(splitText, lines, s, width, startIconWidth, endIconWidth)

            if (index != it.size - 1) {
                // Each newline becomes its own "\n" entry in splitText, and these entries count
                // toward lines just as text pieces do.
                splitText.add("\n")
            }
        }
    }


    splitText.forEach {
        Log.i("TAG", "split text = $it")
    }


    val display = StringBuilder()

    // Whether the pieces up to the line limit leave out part of the text
    val truncated = splitText.take(lines).joinToString("") != str

    splitText.takeIf(List<String>::isNotEmpty)?.let {
        it.forEachIndexed { index, t ->
            if (index == lines - 1 && lines >= 2) {
                // Six dots are measured with the last piece against width minus endIconWidth. The
                // six characters taken off the fitted count below are then replaced by three dots.
                val breakText = paint.breakText(
                    splitText[lines - 1] + "......",
                    0,
                    splitText[lines - 1].length + 6,
                    true,
                    (width - endIconWidth).toFloat(),
                    null
                )

                // 没有截断就直接显示最后一行
                if (!truncated) {
                    display.append(splitText[lines - 1])
                } else {
                    // 宽度够就 append 不够替换掉后面六位
                    if (splitText[lines - 1].length > 6) {
                        // Example: for a 10-character last piece where 12 of its 16 characters
                        // fit, cover is the first 6 characters, giving "abcdef...".
                        val cover = splitText[lines - 1].substring(0, breakText - 6)
                        display.append(
                            "${cover}${"..."}"
                        )
                    } else {
                        // [...] 的长度大于最后一行的长度, 不需要 cover 只需要 append
                        display.append("${splitText[lines - 1]}${"..."}")
                    }

                }
                // Leaves the loop after the last allowed line, so later entries are dropped.
                return@let
            } else {
                display.append(t)
            }
        }

    }


    return display.toString()
}

/**
 * Appends width-limited pieces of displayText to splitText and stops once the list, counting
 * entries from earlier calls, holds lines entries.
 */
private inline fun TextView.measureTextLength(
    splitText: MutableList<String>,
    lines: Int,
    displayText: String,
    width: Int,
    startIconWidth: Int = 0, endIconWidth: Int = 0
) {
    // 初始起始下标
    var start = 0

    var index = 0
    // Each pass adds one entry before the size check, so the loop ends even if breakText returns
    // 0. An empty displayText adds nothing.
    while (start < displayText.length) {

        // index restarts at 0 on every call, so the first piece of every newline-separated part is
        // shortened by startIconWidth, not only the first line overall. endIconWidth is not used
        // here.
        val len = if (index == 0) {
            paint.breakText(
                displayText,
                start,
                displayText.length,
                true,
                (width - startIconWidth).toFloat(),
                null
            )
        } else {
            paint.breakText(
                displayText,
                start,
                displayText.length,
                true,
                width.toFloat(),
                null
            )
        }

        val cursor = start.plus(len)

        val text = displayText.substring(start, cursor)
        splitText.add(text)

        start = cursor

        if (splitText.size >= lines) {
            break
        }

        Log.i("TAG", "$displayText ==> break text = $cursor , len=$cursor ")

        index++
    }
}
