package com.valtemex.melody.weiget.urltext

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import com.vanniktech.emoji.EmojiTextView
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.CustomLinkMovementMethod
import java.util.regex.Pattern

/**
 * An EmojiTextView whose web addresses can be tapped: renderText() turns each address of the current text
 * into a link that opens in the app's web page, and refreshEmoji() draws the emoji of the current text again.
 */
class UrlEmojiTextView : EmojiTextView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val urlPattern: Pattern = Pattern.compile(
        "((https?|ftp)://[a-zA-Z0-9.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9.\\-~!@#$%^&*+?:_/=<>]*)?)" +
            "|(www\\.[a-zA-Z0-9.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9.\\-~!@#$%^&*+?:_/=<>]*)?)"
    )

    /** Makes the web addresses of the current text tappable; a text without any stays as it is. */
    fun renderText() {
        val current = text
        if (current.isNullOrEmpty()) {
            return
        }
        val builder = SpannableStringBuilder(current)
        val matcher = urlPattern.matcher(current)
        var found = false
        while (matcher.find()) {
            builder.setSpan(UrlSpan(matcher.group()), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            found = true
        }
        if (!found) {
            return
        }
        // The movement method makes the view focusable and clickable; a long press (copy) keeps working.
        val longClickable = isLongClickable
        movementMethod = CustomLinkMovementMethod
        isFocusable = false
        isLongClickable = longClickable
        text = builder
    }

    /** Sets the current text again so its emoji are drawn at the current text size. */
    fun refreshEmoji() {
        val current = text
        if (current.isNullOrEmpty()) {
            return
        }
        text = SpannableStringBuilder(current)
    }

    private inner class UrlSpan(private val url: String) : ClickableSpan() {
        override fun onClick(widget: View) {
            val fullUrl = if (url.startsWith("www")) "https://$url" else url
            CommonUtil.openUrl(context, fullUrl, "")
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
        }
    }
}
