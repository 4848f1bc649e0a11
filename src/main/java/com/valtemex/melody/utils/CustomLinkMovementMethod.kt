/*
 * Handles touches on TextViews with ClickableSpan links: a press over a link selects the link's
 * text, and a release over a link runs its onClick. Touches elsewhere clear the selection and are
 * not consumed. As a Kotlin object it is one shared instance with no per-view state.
 */
package com.valtemex.melody.utils

import android.text.Selection
import android.text.Spannable
import android.text.method.BaseMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView

object CustomLinkMovementMethod : BaseMovementMethod() {

    override fun initialize(widget: TextView?, text: Spannable?) {
        Selection.removeSelection(text)
    }

    override fun onTouchEvent(
        widget: TextView,
        buffer: Spannable,
        event: MotionEvent
    ): Boolean {
        val action = event.actionMasked
        // Touch coordinates are moved into layout space by removing total padding and adding
        // scroll, then mapped to a character offset to find spans; only the first span found is
        // used. Any other action returns false untouched.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            var x = event.x.toInt()
            var y = event.y.toInt()

            x -= widget.totalPaddingLeft
            y -= widget.totalPaddingTop

            x += widget.scrollX
            y += widget.scrollY

            val layout = widget.layout
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line, x.toFloat())

            val link: Array<ClickableSpan> =
                buffer.getSpans(off, off, ClickableSpan::class.java)

            if (link.isNotEmpty()) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget)
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(
                        buffer,
                        buffer.getSpanStart(link[0]),
                        buffer.getSpanEnd(link[0])
                    )
                }
                return true
            } else {
                Selection.removeSelection(buffer)
            }
        }

        return false
    }

    override fun canSelectArbitrarily(): Boolean = false
}
