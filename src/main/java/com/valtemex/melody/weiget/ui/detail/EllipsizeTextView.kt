package com.valtemex.melody.weiget.ui.detail

import android.content.Context
import android.text.Layout
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View

/**
 * A MentionEmojiTextView that shows at most the given number of lines: longer text is cut at the end of
 * the last line and ends with the ellipsis text (for example "…全文"). Tapping the ellipsis text calls
 * the ellipsis listener. The whole text comes back when a new text is set or the width changes.
 */
class EllipsizeTextView : MentionEmojiTextView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var ellipsizeText: CharSequence = ""
    private var ellipsizeMaxLines = 0
    private var onEllipsizeClick: (() -> Unit)? = null

    /** The text before it was cut; only kept while the view shows the cut text. */
    private var fullText: CharSequence? = null
    private var ellipsizedWidth = 0
    private var settingEllipsized = false

    /** True while the text is cut and ends with the ellipsis text. */
    var isEllipsized = false
        private set

    fun setEllipsizeText(ellipsizeText: CharSequence, maxLines: Int) {
        this.ellipsizeText = ellipsizeText
        this.ellipsizeMaxLines = maxLines
        restoreFullText()
        requestLayout()
    }

    fun setOnEllipsizeClickListener(listener: () -> Unit) {
        onEllipsizeClick = listener
    }

    /** Same as [setOnEllipsizeClickListener]: tapping the ellipsis asks to expand the text. */
    fun setOnExpandListener(listener: () -> Unit) {
        onEllipsizeClick = listener
    }

    /** Width in pixels of the last shown line, or null before the first layout. */
    fun getLastLineWidth(): Int? {
        val layout = layout ?: return null
        if (layout.lineCount == 0) {
            return null
        }
        return layout.getLineWidth(layout.lineCount - 1).toInt()
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        if (!settingEllipsized) {
            // A text set from outside is whole again.
            isEllipsized = false
            fullText = null
        }
        super.setText(text, type)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (isEllipsized && ellipsizedWidth != measuredWidth) {
            restoreFullText()
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
        if (isEllipsized || ellipsizeMaxLines <= 0) {
            return
        }
        val layout = layout ?: return
        if (layout.lineCount <= ellipsizeMaxLines) {
            return
        }
        val cut = buildEllipsized(text, layout) ?: return
        fullText = text
        setShownText(cut)
        isEllipsized = true
        ellipsizedWidth = measuredWidth
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private fun buildEllipsized(full: CharSequence, layout: Layout): CharSequence? {
        val lastLine = ellipsizeMaxLines - 1
        val lineStart = layout.getLineStart(lastLine)
        var end = layout.getLineEnd(lastLine)
        val textPaint: TextPaint = paint
        val available = layout.width - Layout.getDesiredWidth(ellipsizeText, textPaint)
        // Drop characters from the end of the last line until the ellipsis fits behind it; a line
        // break or trailing blank at the cut is dropped too.
        while (end > lineStart) {
            val last = full[end - 1]
            val fits = Layout.getDesiredWidth(full, lineStart, end, textPaint) <= available
            if (fits && !last.isWhitespace()) {
                break
            }
            end--
            if (end > lineStart && Character.isLowSurrogate(full[end]) && Character.isHighSurrogate(full[end - 1])) {
                end--
            }
        }
        if (end <= 0) {
            return null
        }
        val builder = SpannableStringBuilder(full.subSequence(0, end))
        val start = builder.length
        builder.append(ellipsizeText)
        builder.setSpan(EllipsizeSpan(), start, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return builder
    }

    private fun restoreFullText() {
        val full = fullText ?: return
        isEllipsized = false
        fullText = null
        setShownText(full)
    }

    private fun setShownText(shown: CharSequence) {
        settingEllipsized = true
        try {
            text = shown
        } finally {
            settingEllipsized = false
        }
    }

    private inner class EllipsizeSpan : ClickableSpan() {
        override fun onClick(widget: View) {
            onEllipsizeClick?.invoke()
        }

        override fun updateDrawState(ds: TextPaint) {
            // Drawn like the rest of the text, without link colour or underline.
            ds.color = currentTextColor
            ds.isUnderlineText = false
        }
    }
}
