// Stand-in for SpringView's BaseHeader (com.liaoinstan.springview, not on Maven Central): the header a
// SpringView shows above its content while it is pulled down and while it refreshes. The app's
// PullRefreshHeader extends it and overrides the hooks below.
package com.liaoinstan.springview.container;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseHeader {

    /** Builds the header view inside viewGroup (the header's own container). */
    public abstract View getView(LayoutInflater inflater, ViewGroup viewGroup);

    /** The user starts pulling. */
    public void onPreDrag(View rootView) {
    }

    /** The header is dy pixels down, while dragging and while it springs back. */
    public abstract void onDropAnim(View rootView, int dy);

    /** The pull crossed the refresh limit: upORdown is true going past it, false coming back. */
    public abstract void onLimitDes(View rootView, boolean upORdown);

    /** The user let go. */
    public void onFinishDrag(View rootView) {
    }

    /** Refreshing starts. */
    public abstract void onStartAnim();

    /** Refreshing ended. */
    public abstract void onFinishAnim();

    /** The ending spring back starts, right after onFinishAnim. */
    public void onEndingAnimStart() {
    }

    /** The header is back out of sight. */
    public void onEndingAnimEnd() {
    }

    /** How far the header must be pulled for letting go to refresh; it rests there while refreshing. */
    public abstract int getDragLimitHeight(View rootView);

    /** Milliseconds the header stays after refreshing ends before it springs back. */
    public int getEndingAnimTime() {
        return 0;
    }
}
