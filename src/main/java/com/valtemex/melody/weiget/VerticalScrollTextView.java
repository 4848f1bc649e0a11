/*
 * Cycles a list of strings through two overlapping TextViews, sliding the outgoing item out and
 * the incoming one in vertically while fading them. start posts a delayed message to
 * ScrollHandler, which calls slideToNext and reposts itself every sleepTime ms while running stays
 * true, and stop clears the pending messages. Each slide reads the list given to setDataSource and
 * uses the height stored by onMeasure as its distance. When the incoming animation ends, the
 * ScrollListener receives the new index.
 */
package com.valtemex.melody.weiget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtemex.melody.R;

import androidx.annotation.IntRange;

import java.lang.ref.WeakReference;
import java.util.List;

public class VerticalScrollTextView extends RelativeLayout {

    /**
     * Items to cycle; null until setDataSource, and slideToNext needs at least two entries before
     * it moves anything.
     */
    private List<String> dataList;
    /**
     * Height from the last onMeasure, used as the slide distance; it is zero before the first
     * measure, so the texts then only fade in place.
     */
    private int measuredHeight;

    /**
     * 滚动的时间间隔ms
     */
    private int sleepTime = DEFAULT_SLEEP_TIME;

    /**
     * 默认的时间间隔
     */
    private static final int DEFAULT_SLEEP_TIME = 3000;

    /**
     * 翻滚动画的时间
     */
    private int animDuration = DEFAULT_ANIM_DURATION;

    /**
     * 翻滚动画时长默认值
     */
    private static final int DEFAULT_ANIM_DURATION = 1000;

    /**
     * 文字位置
     */
    private int textGravity = Gravity.CENTER;

    private int maxLines = 2;

    /**
     * 0 moves text upward, with the new item entering from below; any other value reverses both
     * directions.
     */
    private int scrollOrientation = 0;

    private int textSize;

    private int textColor;

    private boolean singleLine;

    /**
     * Holds the view weakly, so pending delayed messages do not keep it reachable; each message 0
     * slides once and reposts itself, forming the loop.
     */
    public static class ScrollHandler extends Handler {
        private WeakReference<VerticalScrollTextView> viewRef;

        public ScrollHandler(VerticalScrollTextView textView) {
            viewRef = new WeakReference<>(textView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                VerticalScrollTextView textView = viewRef.get();
                if (textView != null) {
                    // Checked before reposting, so clearing running ends the loop after the
                    // message being handled.
                    if (viewRef.get().running) {
                        triggerSlide(textView);
                        sendEmptyMessageDelayed(0, getSleepTime(viewRef.get()));
                    }
                }
            }
        }
    }

    private Handler handler;

    private ScrollListener listener;

    public interface ScrollListener {
        void onIndexChanged(int currentIndex);
    }

    /**
     * 当前所在下标
     */
    private int currentIndex = 0;

    private TextView currentTextView;
    private TextView nextTextView;

    public boolean running;

    /**
     * Attributes are read before initLayout because configureTextViews applies textSize, textColor
     * and singleLine to the new views; the text size defaults to 12sp converted to pixels.
     */
    public VerticalScrollTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.Z2);
        sleepTime = typedArray.getInt(3, DEFAULT_SLEEP_TIME);
        animDuration = typedArray.getInt(0,
                DEFAULT_ANIM_DURATION);
        scrollOrientation = typedArray.getInt(1, 0);
        textSize = typedArray.getDimensionPixelSize(5, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        textColor = typedArray.getColor(4, Color.BLACK);
        singleLine = typedArray.getBoolean(2, true);
        typedArray.recycle();
        initLayout(context);
    }

    /**
     * No styled attributes here, so textSize and textColor keep their field defaults of zero.
     */
    public VerticalScrollTextView(Context context) {
        super(context);
        initLayout(context);
    }

    private void slideToNext() {
        if (dataList == null || dataList.size() < 2) {
            return;
        }
        Log.i("TAG", "autoSlider = " + currentIndex);

        String text = dataList.get(currentIndex);

        // The same two views are reused on every step: the previous slide left currentTextView
        // faded out and nextTextView visible, so alpha is reset and currentTextView takes over the
        // item just shown.
        nextTextView.setAlpha(0f);
        currentTextView.setAlpha(1f);

        if (text != null) {
            currentTextView.setText(text);
        }

        // Advances with wrap-around: with three items, index 2 goes to 0 and index 0 goes to 1.
        currentIndex = currentIndex == (dataList.size() - 1) ? 0 : ++currentIndex;

        String newText = dataList.get(currentIndex);
        if (newText != null) {
            nextTextView.setText(newText);
        }

        animateCurrentOut();
        animateNextIn();

    }

    private void initLayout(Context context) {
        configureTextViews(context);

        // Both views share these params and are centered vertically, so they overlap in the same
        // spot.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(CENTER_VERTICAL);

        addView(currentTextView, layoutParams);
        addView(nextTextView, layoutParams);

        handler = new ScrollHandler(this);
    }

    private void configureTextViews(Context context) {
        currentTextView = new TextView(context);
        currentTextView.setTextColor(textColor);
        currentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        currentTextView.setGravity(textGravity);
        currentTextView.setSingleLine(singleLine);

        nextTextView = new TextView(context);
        nextTextView.setTextColor(textColor);
        nextTextView.setGravity(textGravity);
        nextTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        nextTextView.setSingleLine(singleLine);

        if (singleLine) {
            currentTextView.setEllipsize(TextUtils.TruncateAt.END);
            nextTextView.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            currentTextView.setLines(maxLines);
            nextTextView.setLines(maxLines);
        }
    }

    private void showFirstItem() {
        if (dataList == null || dataList.size() == 0) {
            return;
        }
        String firstElement = dataList.get(0);
        if (firstElement != null) {
            currentTextView.setText(firstElement);
        }
    }

    private void animateNextIn() {
        float mCurrentTranslation = 0;
        int moveY = measuredHeight;
        if (scrollOrientation != 0) {
            moveY = -measuredHeight;
        }
        ObjectAnimator objectAnimator;
        // The view starts one height below (orientation 0) or above its place and ends at 0; with
        // measuredHeight 80 it runs from 80 to 0.
        objectAnimator = ObjectAnimator.ofFloat(nextTextView, "translationY", moveY, mCurrentTranslation)
                .setDuration(animDuration);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Reports the index advanced in slideToNext only once the slide has finished.
                if (getListener(VerticalScrollTextView.this) != null) {
                    getListener(VerticalScrollTextView.this).onIndexChanged(getCurrentIndex(VerticalScrollTextView.this));
                }
            }
        });
        objectAnimator.start();
        ObjectAnimator.ofFloat(nextTextView, "alpha", 0f, 1f).setDuration(animDuration).start();
    }

    private void animateCurrentOut() {
        float mCurrentTranslation = 0;
        int moveY = measuredHeight;
        // The sign is opposite to animateNextIn, so the outgoing text leaves away from where the
        // new one enters: with orientation 0 and height 80 it moves from 0 to -80.
        if (scrollOrientation == 0) {
            moveY = -measuredHeight;
        }
        ObjectAnimator.ofFloat(currentTextView, "translationY", mCurrentTranslation, moveY)
                .setDuration(animDuration).start();
        ObjectAnimator.ofFloat(currentTextView, "alpha", 1f, 0f).setDuration(animDuration).start();
    }

    /**
     * 添加数据
     */
    public void addData(List<String> elements) {
        // Appends to the list set by setDataSource, which must have been called first; the new
        // items join the rotation on later slides.
        dataList.addAll(elements);
    }

    /**
     * 获取数据总长度
     */
    public int getDataSize() {
        return dataList.size();
    }

    public List<String> getDataSource() {
        // Returns the field itself, so changes made through it alter which items scroll.
        return dataList;
    }

    public VerticalScrollTextView setLines(int lines) {
        // Only stores the count; configureTextViews reads maxLines in the constructor, and only
        // when singleLine is false.
        maxLines = lines;
        return this;
    }

    public VerticalScrollTextView setListener(ScrollListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 开始滚动
     */
    public void start() {
        if (handler != null) {
            running = true;
            // Clearing pending messages first keeps repeated start calls from running two loops;
            // the first slide comes one full sleepTime later.
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(0, sleepTime);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredHeight = getMeasuredHeight();
    }

    /***
     * 停止滚动
     */
    public void stop() {
        if (handler != null) {
            running = false;
            // Animations already started still run to their end and may still notify the listener.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void setAnimDuration(int animDuration) {
        this.animDuration = animDuration;
    }

    /*
     * 设置数据源
     */
    public void setDataSource(List<String> dataList) {
        this.dataList = dataList;
        // Resetting the index makes the first slide show item 0 going out and item 1 coming in.
        currentIndex = 0;
        showFirstItem();
    }

    public void setScrollOrientation(@IntRange(from = 0L, to = 1L) int cameFromUp) {
        this.scrollOrientation = cameFromUp;
    }

    public void setSleepTime(int sleepTime) {
        // The handler reads this through getSleepTime on each repost, so a change applies from the
        // next delay onward.
        this.sleepTime = sleepTime;
    }

    public void setTextColor(int color) {
        if (currentTextView != null && nextTextView != null) {
            nextTextView.setTextColor(color);
            currentTextView.setTextColor(color);
        }
    }

    public void setTextGravity(int gravity) {
        this.textGravity = gravity;
        currentTextView.setGravity(gravity);
        nextTextView.setGravity(gravity);
    }

    /**
     * Static accessors through which ScrollHandler and the animation listener read or drive the
     * given view.
     */
    public static int getCurrentIndex(VerticalScrollTextView v) {
        return v.currentIndex;
    }

    public static int getSleepTime(VerticalScrollTextView v) {
        return v.sleepTime;
    }

    public static void triggerSlide(VerticalScrollTextView v) {
        v.slideToNext();
    }

    public static ScrollListener getListener(VerticalScrollTextView v) {
        return v.listener;
    }
}
