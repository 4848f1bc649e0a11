// Stand-in for the emoji library fork's EmojiTextView (com.vanniktech.emoji fork, not on Maven Central):
// a TextView that shows the emoji codes in its text as emoji pictures. The fork adds LongClickableSpan:
// a clickable span that also hears a long press on it (the app mentions a commenter that way).
package com.vanniktech.emoji;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

public class EmojiTextView extends AppCompatTextView {
    private LongClickableSpan pressedSpan;
    private boolean spanLongPressed;

    public EmojiTextView(Context context) {
        super(context);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** A ClickableSpan that is also told when it is long-pressed. */
    public abstract static class LongClickableSpan extends ClickableSpan {
        public abstract void onLongClick();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text == null || text.length() == 0) {
            super.setText(text, type);
            return;
        }
        SpannableStringBuilder withEmojis = new SpannableStringBuilder(text);
        EmojiManager.replaceWithImages(getContext(), withEmojis, (int) (getTextSize() * 1.2f));
        super.setText(withEmojis, type);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            pressedSpan = spanAt(event);
            spanLongPressed = false;
        }
        if (spanLongPressed && action == MotionEvent.ACTION_UP) {
            // The long press was the span's: the lift must not also click it.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            pressedSpan = null;
            spanLongPressed = false;
            return true;
        }
        boolean handled = super.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            pressedSpan = null;
            spanLongPressed = false;
        }
        return handled;
    }

    @Override
    public boolean performLongClick() {
        if (pressedSpan != null) {
            spanLongPressed = true;
            pressedSpan.onLongClick();
            return true;
        }
        return super.performLongClick();
    }

    private LongClickableSpan spanAt(MotionEvent event) {
        CharSequence text = getText();
        Layout layout = getLayout();
        if (!(text instanceof Spanned) || layout == null) {
            return null;
        }
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        int line = layout.getLineForVertical(y);
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        LongClickableSpan[] spans = ((Spanned) text).getSpans(offset, offset, LongClickableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
