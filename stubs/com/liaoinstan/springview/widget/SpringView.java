// Stand-in for SpringView (com.liaoinstan.springview, not on Maven Central): a pull-to-refresh container
// around one content view (the app's lists). Pulling down when the content is at its top drags the
// content down under the header; letting go past the header's limit refreshes (OnFreshListener.onRefresh)
// until onFinishFreshAndLoad springs it back. With the footer enabled, pulling up at the bottom asks for
// more (onLoadmore). callFresh() starts a refresh from code.
package com.liaoinstan.springview.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.liaoinstan.springview.container.BaseHeader;

public class SpringView extends FrameLayout {
    private static final float DRAG_RESISTANCE = 0.5f;
    private static final int ANIM_MS = 300;

    private BaseHeader header;
    private FrameLayout headerContainer;
    private View headerView;
    private View contentView;
    private OnFreshListener listener;
    private boolean enableHeader = true;
    private boolean enableFooter = true;

    private final int touchSlop;
    private float downY;
    private float lastY;
    private boolean dragging;
    private float offset;
    private boolean overLimit;
    private boolean refreshing;
    private boolean loading;
    private ValueAnimator animator;

    public SpringView(Context context) {
        this(context, null);
    }

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }

    public void setListener(OnFreshListener listener) {
        this.listener = listener;
    }

    public BaseHeader getHeader() {
        return header;
    }

    public void setHeader(BaseHeader header) {
        if (headerContainer != null) {
            removeView(headerContainer);
        }
        this.header = header;
        headerContainer = null;
        headerView = null;
        if (header == null) {
            return;
        }
        headerContainer = new FrameLayout(getContext());
        View view = header.getView(LayoutInflater.from(getContext()), headerContainer);
        if (view != null && view != headerContainer && view.getParent() == null) {
            headerContainer.addView(view);
        }
        headerView = view != null ? view : headerContainer;
        addView(headerContainer, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        applyOffset(offset);
    }

    public void setEnableHeader(boolean enableHeader) {
        this.enableHeader = enableHeader;
    }

    public boolean isEnableHeader() {
        return enableHeader;
    }

    public void setEnableFooter(boolean enableFooter) {
        this.enableFooter = enableFooter;
    }

    public boolean isEnableFooter() {
        return enableFooter;
    }

    /** Pulls the header down and refreshes, as if the user had pulled. */
    public void callFresh() {
        if (header == null || !enableHeader || refreshing || loading) {
            return;
        }
        header.onPreDrag(headerView);
        animateTo(limitHeight(), this::startRefresh);
    }

    /** Ends a refresh or a load: the header shows its end and the content springs back. */
    public void onFinishFreshAndLoad() {
        if (refreshing) {
            refreshing = false;
            if (header != null) {
                header.onFinishAnim();
                header.onEndingAnimStart();
            }
            int endTime = header != null ? Math.max(0, header.getEndingAnimTime()) : 0;
            postDelayed(() -> animateTo(0f, () -> {
                if (header != null) {
                    header.onEndingAnimEnd();
                }
            }), endTime);
        } else if (loading) {
            loading = false;
            animateTo(0f, null);
        } else if (!dragging && offset != 0f) {
            animateTo(0f, null);
        }
    }

    public void onFinishFreshAndLoadDelay(int delayMillis) {
        postDelayed(this::onFinishFreshAndLoad, delayMillis);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findContent();
    }

    private void findContent() {
        contentView = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerContainer) {
                contentView = child;
                return;
            }
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (contentView == null && child != headerContainer) {
            contentView = child;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyOffset(offset);
    }

    private int limitHeight() {
        if (header == null) {
            return 0;
        }
        int limit = header.getDragLimitHeight(headerView);
        return limit > 0 ? limit : (headerContainer != null ? headerContainer.getHeight() : 0);
    }

    private boolean canPullDown() {
        return enableHeader && header != null && !refreshing && !loading
                && (contentView == null || !contentView.canScrollVertically(-1));
    }

    private boolean canPullUp() {
        return enableFooter && listener != null && !refreshing && !loading
                && contentView != null && !contentView.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if ((dy > touchSlop && canPullDown()) || (dy < -touchSlop && canPullUp())) {
                    startDrag(ev.getY());
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                return canPullDown() || canPullUp();
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    float dy = ev.getY() - downY;
                    if ((dy > touchSlop && canPullDown()) || (dy < -touchSlop && canPullUp())) {
                        startDrag(ev.getY());
                    }
                    return true;
                }
                float moved = (ev.getY() - lastY) * DRAG_RESISTANCE;
                lastY = ev.getY();
                float next = offset + moved;
                if (offset > 0f && next < 0f || offset < 0f && next > 0f) {
                    next = 0f;
                }
                if (next > 0f && !enableHeader || next < 0f && !enableFooter) {
                    next = 0f;
                }
                setOffset(next);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    private void startDrag(float y) {
        dragging = true;
        lastY = y;
        if (animator != null) {
            animator.cancel();
        }
        if (header != null) {
            header.onPreDrag(headerView);
        }
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void release() {
        if (header != null && offset > 0f) {
            header.onFinishDrag(headerView);
        }
        int limit = limitHeight();
        if (offset > 0f && limit > 0 && offset >= limit) {
            animateTo(limit, this::startRefresh);
        } else if (offset < 0f && -offset >= loadLimit()) {
            loading = true;
            animateTo(-loadLimit(), () -> {
                if (listener != null) {
                    listener.onLoadmore();
                }
            });
        } else {
            animateTo(0f, null);
        }
    }

    /**
     * Pulling up shows no footer in this stub: the content moves up by a fixed 60 dp and
     * onLoadmore is called. SpringView instead uses a BaseFooter set with setFooter, whose view
     * shows below the content.
     */
    private int loadLimit() {
        return (int) (60 * getResources().getDisplayMetrics().density);
    }

    private void startRefresh() {
        refreshing = true;
        if (header != null) {
            header.onStartAnim();
        }
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void animateTo(float target, Runnable end) {
        if (animator != null) {
            animator.cancel();
        }
        if (offset == target) {
            if (end != null) {
                end.run();
            }
            return;
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(ANIM_MS);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(a -> setOffset((Float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && end != null) {
                    end.run();
                }
            }
        });
        animator.start();
    }

    private void setOffset(float value) {
        offset = value;
        applyOffset(value);
        if (header != null && value >= 0f) {
            header.onDropAnim(headerView, (int) value);
            int limit = limitHeight();
            boolean over = limit > 0 && value >= limit;
            if (over != overLimit) {
                overLimit = over;
                header.onLimitDes(headerView, over);
            }
        }
    }

    private void applyOffset(float value) {
        if (contentView != null) {
            contentView.setTranslationY(value);
        }
        if (headerContainer != null) {
            headerContainer.setTranslationY(Math.max(0f, value) - headerContainer.getHeight());
        }
    }
}
