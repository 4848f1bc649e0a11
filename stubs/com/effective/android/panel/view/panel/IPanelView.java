// Stand-in for PanelSwitchHelper's IPanelView (com.effective.android.panel, not on Maven Central): a
// panel shown in place of the keyboard when its trigger view is clicked.
package com.effective.android.panel.view.panel;

public interface IPanelView {
    /** The id of the view whose click shows this panel. */
    int getBindingTriggerViewId();

    /** Whether clicking the trigger again while the panel shows brings the keyboard back. */
    boolean isTriggerViewCanToggle();

    boolean isShowing();
}
