/*
 * A NoScrollViewPager that never animates page changes and never reacts to touch, so pages change
 * only from code and always jump.
 */
package com.valtemex.melody.weiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

public class NoAnimViewPager extends NoScrollViewPager {
    public NoAnimViewPager(@NonNull Context context) {
        super(context);
    }

    /**
     * Both overloads pass smoothScroll false to the parent's two-argument form, so noPageChange
     * blocks either one.
     */
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, false);
    }

    public NoAnimViewPager(@NonNull Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

}
