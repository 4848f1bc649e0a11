// Stand-in for XPopup's AttachPopupView (com.lxj.xpopup, JitPack only): a popup that opens next to the
// Builder's atView, below it (or above with PopupPosition.Top, or when there is no room below), moved by
// offsetX/offsetY and kept on screen (subclassed by FilterPopup, PublicSortPopup, JalmeRioPopup).
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.lxj.xpopup.enums.PopupPosition;

public abstract class AttachPopupView extends BasePopupView {

    public AttachPopupView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void doLayoutPosition(FrameLayout root) {
        View anchor = popupInfo.atView;
        if (anchor == null || !anchor.isAttachedToWindow()) {
            super.doLayoutPosition(root);
            return;
        }
        int[] rootLoc = new int[2];
        root.getLocationOnScreen(rootLoc);
        int[] anchorLoc = new int[2];
        anchor.getLocationOnScreen(anchorLoc);
        int anchorX = anchorLoc[0] - rootLoc[0];
        int anchorTop = anchorLoc[1] - rootLoc[1];
        int anchorBottom = anchorTop + anchor.getHeight();
        int w = getWidth();
        int h = getHeight();

        boolean above;
        if (popupInfo.popupPosition == PopupPosition.Top) {
            above = true;
        } else if (popupInfo.popupPosition == PopupPosition.Bottom) {
            above = false;
        } else {
            above = anchorBottom + popupInfo.offsetY + h > root.getHeight() && anchorTop - h >= 0;
        }
        float x = anchorX + popupInfo.offsetX;
        float y = above ? anchorTop - h - popupInfo.offsetY : anchorBottom + popupInfo.offsetY;
        x = Math.max(0, Math.min(x, root.getWidth() - w));
        y = Math.max(0, Math.min(y, root.getHeight() - h));
        setTranslationX(x);
        setTranslationY(y);
    }
}
