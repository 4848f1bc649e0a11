/*
 * A RecyclerView that starts with a vertical LinearLayoutManager and asks its PanelSwitchHelper to
 * hide the open panel when a touch goes down on empty list space. The helper is set through
 * setPanelSwitchHelper. The item-touch listener never intercepts, so scrolling and item clicks
 * still work.
 */
package com.valtemex.melody.weiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.effective.android.panel.PanelSwitchHelper;

public class AutoHidePanelRecyclerView extends RecyclerView {

    public PanelSwitchHelper panelSwitchHelper;

    public AutoHidePanelRecyclerView(Context context) {
        this(context, null);
    }

    public void setPanelSwitchHelper(PanelSwitchHelper switchHelper) {
        this.panelSwitchHelper = switchHelper;
    }

    public AutoHidePanelRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoHidePanelRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Set in the constructor, so a layout manager set later replaces it.
        setLayoutManager(new LinearLayoutManager(context));
        this.addOnItemTouchListener(new OnItemTouchListener() {
            public void hidePanel() {
                // Until setPanelSwitchHelper is called, empty-space taps do nothing.
                if (AutoHidePanelRecyclerView.this.panelSwitchHelper != null) {
                    AutoHidePanelRecyclerView.this.panelSwitchHelper.hookSystemBackByPanelSwitcher();
                }
            }

            // 按下位置没有子项时收起面板
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // findChildViewUnder works in this view's own coordinates, so padding, gaps
                // between items and space below the last item all count as empty. Only ACTION_DOWN
                // is checked, so one gesture triggers once.
                if (e.getAction() == MotionEvent.ACTION_DOWN && rv.findChildViewUnder(e.getX(), e.getY()) == null) {
                    this.hidePanel();
                }
                // Never intercepting means onTouchEvent below is never called for this listener.
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }

            // Compares raw screen coordinates with the view's screen bounds, edges excluded: a
            // view at x 100 and 50 wide contains raw x 120 but not 100 or 150.
            public boolean isTouchInView(View v, MotionEvent event) {
                if (v == null) {
                    return false;
                } else {
                    int[] pt = new int[2];
                    v.getLocationOnScreen(pt);
                    int x = pt[0];
                    int y = pt[1];
                    return x < event.getRawX() && event.getRawX() < (float) (x + v.getWidth()) && y < event.getRawY() && event.getRawY() < (float) (y + v.getHeight());
                }
            }
        });
    }
}
