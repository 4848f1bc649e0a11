// Stand-in for PanelSwitchHelper's PanelSwitchLayout (com.effective.android.panel, not on Maven Central):
// the vertical layout holding the content (with its EditText) above the PanelViews. It watches the
// window for the soft keyboard opening and closing and tells its helper through keyboardStateListener.
package com.effective.android.panel.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.effective.android.panel.PanelSwitchHelper;
import com.effective.android.panel.interfaces.listener.OnKeyboardStateListener;
import com.effective.android.panel.view.panel.PanelView;

import java.util.ArrayList;
import java.util.List;

import panel.container.ContentContainer;

public class PanelSwitchLayout extends LinearLayout {
    private OnKeyboardStateListener keyboardStateListener;
    private PanelSwitchHelper helper;
    private boolean keyboardVisible;
    private int keyboardHeight;
    private final Rect visibleFrame = new Rect();
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::checkKeyboard;

    public PanelSwitchLayout(Context context) {
        this(context, null);
    }

    public PanelSwitchLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanelSwitchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    /** Called by PanelSwitchHelper when it is built over this layout. */
    public void bindHelper(PanelSwitchHelper helper, OnKeyboardStateListener keyboardListener) {
        this.helper = helper;
        this.keyboardStateListener = keyboardListener;
    }

    /** Closes the keyboard or the open panel, as Back would; false when neither was open. */
    public boolean requestReset() {
        return helper != null && helper.hookSystemBackByPanelSwitcher();
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public List<PanelView> getPanelViews() {
        List<PanelView> panels = new ArrayList<>();
        collectPanels(this, panels);
        return panels;
    }

    private static void collectPanels(ViewGroup group, List<PanelView> out) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof PanelView) {
                out.add((PanelView) child);
            } else if (child instanceof ViewGroup) {
                collectPanels((ViewGroup) child, out);
            }
        }
    }

    /** The content's EditText: the one its ContentContainer names, else the first EditText inside. */
    public EditText findEditText() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ContentContainer) {
                EditText edit = ((ContentContainer) child).getExitText();
                if (edit != null) {
                    return edit;
                }
            }
        }
        return findFirstEditText(this);
    }

    private static EditText findFirstEditText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText && child.getVisibility() == VISIBLE) {
                return (EditText) child;
            }
            if (child instanceof ViewGroup && !(child instanceof PanelView)) {
                EditText found = findFirstEditText((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getRootView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }

    private void checkKeyboard() {
        View root = getRootView();
        root.getWindowVisibleDisplayFrame(visibleFrame);
        int screenHeight = root.getHeight();
        if (screenHeight == 0) {
            return;
        }
        int covered = screenHeight - visibleFrame.bottom;
        boolean visible = covered > screenHeight * 0.15f;
        if (visible) {
            keyboardHeight = covered;
        }
        if (visible != keyboardVisible) {
            keyboardVisible = visible;
            if (keyboardStateListener != null) {
                keyboardStateListener.onKeyboardChange(visible, visible ? covered : 0);
            }
        }
    }
}
