// Stand-in for XPopup's PopupInfo (com.lxj.xpopup, JitPack only): the settings an XPopup.Builder gathers
// and hands to the popup it shows.
package com.lxj.xpopup.core;

import android.view.View;

import com.lxj.xpopup.enums.PopupPosition;

public class PopupInfo {
    /** The view an attached popup opens next to. */
    public View atView;
    public int offsetX;
    public int offsetY;
    /** Dims the screen behind the popup. */
    public boolean hasShadowBg = true;
    /** Lets the dim also cover the status bar. */
    public boolean hasStatusBarShadow = false;
    /** Top or Bottom; null picks below the anchor, or above it when there is no room below. */
    public PopupPosition popupPosition;
    /** Colour of the navigation bar while the popup shows; 0 leaves it as it is. */
    public int navigationBarColor;
}
