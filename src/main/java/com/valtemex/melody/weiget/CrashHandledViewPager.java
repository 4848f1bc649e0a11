/*
 * A ViewPager that survives failures while picking the child drawing order.
 */
package com.valtemex.melody.weiget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

@Keep
public class CrashHandledViewPager extends ViewPager {

    public CrashHandledViewPager(@NonNull Context context) {
        super(context);
    }

    public CrashHandledViewPager(@NonNull Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public int getChildDrawingOrder(int childCount, int i) {
        try {
            return super.getChildDrawingOrder(childCount, i);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception is printed and index 0 is returned for that drawing slot, so the draw
            // pass completes instead of crashing the app.
            return 0;
        }
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }
}
