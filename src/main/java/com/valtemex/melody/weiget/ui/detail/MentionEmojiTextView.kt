/*
 * A text view that turns its current text into tappable spans for user mentions and web addresses.
 * Callers set the text first, then call setMentionUsers, highlightUrls or highlightMentions. Each
 * of these finds ranges in the text, wraps them in UserAtSpan or UrlSpan objects and writes the
 * text back as a SpannableStringBuilder. Tapping a URL span opens the address through CommonUtil.
 * Tapping a mention span asks the current activity's fragment to show that user.
 */
package com.valtemex.melody.weiget.ui.detail

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import com.vanniktech.emoji.EmojiTextView
import com.valtemex.melody.R
import com.valtemex.melody.api.restapi.requestbody.MentionUser
import com.valtemex.melody.ui.home.MainActivity
import com.valtemex.melody.ui.dorsaren.DorsaRenActivity
import com.valtemex.melody.ui.tag_page.TagTopicActivity
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.CustomLinkMovementMethod
import com.valtemex.melody.utils.manager.ActivityStackManager
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class MentionEmojiTextView : EmojiTextView{

    private val mentionPrefix = "@"

    /**
     * Matches http, https or ftp addresses, or bare addresses starting with www, each with a two-
     * to four-letter top-level label and an optional port and path.
     */
    private val urlRegex = "((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)|(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)"

    /**
     * Every UserAtSpan reads this each time it is drawn, so setMentionColor also recolours spans
     * already applied once the text is redrawn.
     */
    private var mentionColor: Int = context.resources.getColor(R.color.main_color_purple_694bff)

    constructor(context: Context) : super(context) {
        // All three constructors set CustomLinkMovementMethod as the text's touch handler and turn
        // off focus, click and long click on the view itself.
        movementMethod = CustomLinkMovementMethod
        isFocusable = false
        isClickable = false
        isLongClickable = false
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        movementMethod = CustomLinkMovementMethod
        isFocusable = false
        isClickable = false
        isLongClickable = false
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        movementMethod = CustomLinkMovementMethod
        isFocusable = false
        isClickable = false
        isLongClickable = false
    }

    fun setMentionColor(color: Int) {
        mentionColor = color
    }

    fun setMentionUsers(users: List<MentionUser>?) {

        if (users.isNullOrEmpty()){
            return
        }

        val original = text

        if (original.isNullOrEmpty()) {
            return
        }

        val spanned = arrayListOf<UserAtSpan>()
        // Each mention is searched after the previous match, so repeated nicknames are matched in order
        var currentIndex = 0
        for (user in users) {
            val target = "$mentionPrefix${user.nickname}"
            // findAnyOf returns the first match at or after currentIndex, or null; on null the
            // user gets no span and the search point stays where it was. For "@ann hi @bob" with
            // users ann then bob, ann spans 0..4 and bob spans 8..12. If the list is bob then ann,
            // bob moves the search to 12 and ann is not found.
            text.findAnyOf(listOf(target), currentIndex)?.let { result ->
                val index = result.first
                currentIndex = index + target.length
                spanned.add(UserAtSpan(user.id, index, currentIndex))
            }
        }
        setSpans(spanned)
    }

    private fun setSpans(spans: ArrayList<UserAtSpan>) {

        // Building from the current text carries over spans already on it, so spans from an
        // earlier highlight call survive.
        val ss = SpannableStringBuilder(text)

        for (span in spans){
            ss.setSpan(span, span.startIndex, span.endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        text = ss
    }

    /**
     * Each URL span is created without a colour, so it draws in the black colour resource. Null or
     * empty text is left unchanged.
     */
    fun highlightUrls() {
        val original = text

        if (original.isNullOrEmpty()) {
            return
        }

        val spans = arrayListOf<UrlSpan>()
        val pattern = Pattern.compile(urlRegex)
        val m = pattern.matcher(original)
        while (m.find()) {
            val expression = m.group()
            spans.add(UrlSpan(expression, m.start(), m.end()))
        }

        val ss = SpannableStringBuilder(text)

        for (span in spans){
            ss.setSpan(span, span.startIndex, span.endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        text = ss
    }

    /**
     * Runs both passes against the same text and rewrites it once. A null or empty users list just
     * yields no mention spans, and every URL span draws in linkColor.
     */
    fun highlightMentions(users: List<MentionUser>?, linkColor: Int) {
        val original = text

        if (original.isNullOrEmpty()) {
            return
        }

        val mentions = arrayListOf<UserAtSpan>()

        if (!users.isNullOrEmpty()){
            var currentIndex = 0
            for (user in users) {
                val target = "$mentionPrefix${user.nickname}"
                text.findAnyOf(listOf(target), currentIndex)?.let { result ->
                    val index = result.first
                    currentIndex = index + target.length
                    mentions.add(UserAtSpan(user.id, index, currentIndex))
                }
            }
        }

        val spans = arrayListOf<UrlSpan>()
        val pattern = Pattern.compile(urlRegex)
        val m = pattern.matcher(original)
        while (m.find()) {
            val expression = m.group()
            spans.add(UrlSpan(expression, m.start(), m.end(), linkColor))
        }

        applySpans(mentions, spans)
    }

    /**
     * URL spans are attached before mention spans, and a range found by both passes gets both
     * spans.
     */
    private fun applySpans(mentions: ArrayList<UserAtSpan>, urls: ArrayList<UrlSpan>) {
        val ss = SpannableStringBuilder(text)

        for (span in urls){
            ss.setSpan(span, span.startIndex, span.endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        for (span in mentions){
            ss.setSpan(span, span.startIndex, span.endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        text = ss
    }

    inner class UrlSpan(
        val url: String,
        val startIndex: Int,
        val endIndex: Int,
        val linkColor: Int? = null
    ) :
        ClickableSpan() {
        override fun onClick(widget: View) {
            val furl = if (url.startsWith("www")) {
                "https://${url}"
            } else {
                url
            }
            CommonUtil.openUrl(context, furl, "")
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = linkColor ?: resources.getColor(R.color.black)
            ds.isUnderlineText = false
        }

    }

    inner class UserAtSpan(
        val userId: Long,
        val startIndex: Int,
        val endIndex: Int
    ) :
        ClickableSpan() {
        override fun onClick(widget: View) {

            // The lookup runs in a new coroutine on the main thread. runCatching turns a failing
            // currentActivity call into null. Any activity other than the three below, or a null
            // fragment, makes the tap do nothing.
            CoroutineScope(Dispatchers.Main).launch {
                (runCatching { ActivityStackManager.currentActivity() }.getOrNull())?.let { activity ->
                    if (activity is MainActivity) {
                        activity.getSpaceFragment()?.showOwnerInfo(userId)
                    } else if (activity is DorsaRenActivity) {
                        activity.contentFragment?.showOwnerInfo(userId)
                    } else if (activity is TagTopicActivity) {
                        activity.topicFragment?.showUserInfo(userId)
                    }
                }
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = mentionColor
            ds.isUnderlineText = false
        }
    }

    private val viewCache = mutableMapOf<Int, View>()

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Returns the view from a per-instance map and calls findViewById only on a miss. Null results
     * are not stored, so an absent id is searched again on every call.
     */
    fun findViewCached(viewId: Int): View? {
        var view = viewCache[viewId]
        if (view == null) {
            view = findViewById(viewId)
            if (view != null) {
                viewCache[viewId] = view
            }
        }
        return view
    }
}
