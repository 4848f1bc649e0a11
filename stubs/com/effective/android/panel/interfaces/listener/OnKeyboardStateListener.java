// Stand-in for PanelSwitchHelper's OnKeyboardStateListener (com.effective.android.panel, not on Maven
// Central): told when the soft keyboard opens or closes. A PanelSwitchLayout keeps the one its helper
// listens with in its private field keyboardStateListener (the app takes it out and puts it back).
package com.effective.android.panel.interfaces.listener;

public interface OnKeyboardStateListener {
    void onKeyboardChange(boolean visible, int height);
}
