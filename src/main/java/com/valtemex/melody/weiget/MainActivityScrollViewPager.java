/*
 * The main screen's ViewPager, with the same noScroll and noPageChange switches as
 * NoScrollViewPager. If looking up the child drawing order throws, it calls
 * ActivityStackManager.finishAll and starts MainActivity again in a new task, returning 0 for that
 * slot.
 */
package com.valtemex.melody.weiget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.valtemex.melody.MainApplication;
import com.valtemex.melody.ui.home.MainActivity;
import com.valtemex.melody.utils.manager.ActivityStackManager;

/**
 *  禁止ViewPager滑动切换页面
 */
@Keep
public class MainActivityScrollViewPager extends ViewPager {


    // true:请设置noScroll属性为 true，使ViewPager不能滑动
    // default:false
    private boolean noScroll = false;

    /**
     * Checked only by the two-argument setCurrentItem; when true, that call leaves the page
     * unchanged.
     */
    private boolean noPageChange = false;

    public void setNoPageChange(boolean noPageChange) {
        this.noPageChange = noPageChange;
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    public MainActivityScrollViewPager(@NonNull Context context) {
        super(context);
    }

    public MainActivityScrollViewPager(@NonNull Context context, AttributeSet attributeSet) {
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
        try {
            // With noScroll the pager never intercepts, so children receive every touch. An
            // exception from ViewPager's intercept logic is printed and treated the same way.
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
        // Returning false leaves swipes unconsumed, so the event goes back up to the parent.
        if (noScroll) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    // 绘制顺序异常时关闭所有页面并重新启动主页
    @Override
    public int getChildDrawingOrder(int childCount, int i) {
        try {
            return super.getChildDrawingOrder(childCount, i);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Set before finishAll, so the flag is already in place when the current MainActivity
            // is finished.
            MainActivity.Companion.setShouldExitOnDestroy(false);
            ActivityStackManager.INSTANCE.finishAll();
            Intent intent = new Intent(MainApplication.getApplicationInstance(),MainActivity.class);
            // NEW_TASK is required because the activity is started from the application context,
            // not from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainApplication.getApplicationInstance().startActivity(intent);
            return 0;
        }
    }
}
