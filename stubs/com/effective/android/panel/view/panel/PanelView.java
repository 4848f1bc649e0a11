// Stand-in for PanelSwitchHelper's PanelView (com.effective.android.panel, not on Maven Central): a
// container for one panel (emoji, pictures, ...) inside a PanelSwitchLayout. It is hidden until the
// PanelSwitchHelper shows it. Its trigger view is the layout attribute panel_trigger (and panel_toggle)
// when the app's resources declare them.
package com.effective.android.panel.view.panel;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class PanelView extends FrameLayout implements IPanelView {
    private int triggerViewId = View.NO_ID;
    private boolean triggerViewCanToggle = true;

    public PanelView(Context context) {
        this(context, null);
    }

    public PanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int triggerAttr = context.getResources().getIdentifier("panel_trigger", "attr", context.getPackageName());
        int toggleAttr = context.getResources().getIdentifier("panel_toggle", "attr", context.getPackageName());
        if (attrs != null && triggerAttr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{triggerAttr});
            triggerViewId = a.getResourceId(0, View.NO_ID);
            a.recycle();
        }
        if (attrs != null && toggleAttr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{toggleAttr});
            triggerViewCanToggle = a.getBoolean(0, true);
            a.recycle();
        }
        setVisibility(GONE);
    }

    @Override
    public int getBindingTriggerViewId() {
        return triggerViewId;
    }

    @Override
    public boolean isTriggerViewCanToggle() {
        return triggerViewCanToggle;
    }

    @Override
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }
}
