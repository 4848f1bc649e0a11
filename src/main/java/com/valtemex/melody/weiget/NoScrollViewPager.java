/*
 * A ViewPager whose swipe paging can be switched off with setNoScroll and whose two-argument
 * setCurrentItem can be blocked with setNoPageChange. With both flags at their false default it
 * behaves as a plain ViewPager.
 */
package com.valtemex.melody.weiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 *  禁止ViewPager滑动切换页面
 */
@Keep
public class NoScrollViewPager extends ViewPager {


    // true:请设置noScroll属性为 true，使ViewPager不能滑动
    // default:false
    private boolean noScroll = false;

    /**
     * When true, setCurrentItem(int, boolean) returns without moving; the one-argument
     * setCurrentItem does not read it.
     */
    private boolean noPageChange = false;

    public void setNoPageChange(boolean noPageChange) {
        this.noPageChange = noPageChange;
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    public NoScrollViewPager(@NonNull Context context) {
        super(context);
    }

    public NoScrollViewPager(@NonNull Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (!noPageChange) {
            super.setCurrentItem(item, smoothScroll);
        }
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Exceptions from ViewPager's intercept logic are printed and reported as not
        // intercepting, so the touch passes on to children.
        try {
            if (noScroll) {
                return false;
            }
            return super.onInterceptTouchEvent(ev);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With noScroll the event is left unconsumed and returns to the parent.
        if (noScroll) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
