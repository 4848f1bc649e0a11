// Stand-in for XPopup's BasePopupView (com.lxj.xpopup, JitPack only): a popup built from the subclass's
// layout (getImplLayoutId) and shown in a full-screen transparent dialog over the activity; a tap outside
// it, or Back, dismisses it. It is a LifecycleOwner: created and resumed while shown, stopped and
// destroyed when dismissed (the app clears its popup references on ON_STOP and observes LiveData with it).
package com.lxj.xpopup.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

public abstract class BasePopupView extends FrameLayout implements LifecycleOwner {
    public PopupInfo popupInfo = new PopupInfo();

    private LifecycleRegistry lifecycleRegistry;
    private Dialog dialog;
    private FrameLayout shadowRoot;
    private boolean created;
    private boolean showing;

    private final LifecycleEventObserver hostObserver = (source, event) -> {
        if (event == Lifecycle.Event.ON_DESTROY) {
            dismiss();
        }
    };

    public BasePopupView(@NonNull Context context) {
        super(context);
        lifecycleRegistry = new LifecycleRegistry(this);
        // Taps inside the popup stay in it instead of reaching the dismissing background.
        setClickable(true);
    }

    /** The layout the popup shows; inflated into this view the first time it is shown. */
    protected int getImplLayoutId() {
        return 0;
    }

    /** Called once the layout is inflated, before the popup first appears. */
    protected void onCreate() {
    }

    /** Called after the popup is dismissed. */
    protected void onDestroy() {
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    public boolean isShow() {
        return showing;
    }

    public boolean isDismiss() {
        return !showing;
    }

    public BasePopupView show() {
        if (showing) {
            return this;
        }
        Activity activity = findActivity(getContext());
        if (activity == null || activity.isFinishing()) {
            return this;
        }
        if (lifecycleRegistry.getCurrentState() == Lifecycle.State.DESTROYED) {
            lifecycleRegistry = new LifecycleRegistry(this);
        }
        if (getChildCount() == 0 && getImplLayoutId() != 0) {
            LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
        }

        shadowRoot = new FrameLayout(activity);
        shadowRoot.setBackgroundColor(popupInfo.hasShadowBg ? 0x7F000000 : Color.TRANSPARENT);
        shadowRoot.setOnClickListener(v -> dismiss());
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        shadowRoot.addView(this, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setAlpha(0f);

        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(shadowRoot);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            if (popupInfo.hasShadowBg && popupInfo.hasStatusBarShadow) {
                window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
            if (popupInfo.navigationBarColor != 0 && Build.VERSION.SDK_INT >= 21) {
                window.setNavigationBarColor(popupInfo.navigationBarColor);
            }
        }
        final Dialog shownDialog = dialog;
        dialog.setOnDismissListener(d -> onDismissed(shownDialog));

        showing = true;
        if (!created) {
            created = true;
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
            onCreate();
        }
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().addObserver(hostObserver);
        }
        dialog.show();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);

        final FrameLayout root = shadowRoot;
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (root.getWidth() == 0 || getWidth() == 0) {
                    return;
                }
                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                doLayoutPosition(root);
                // The only show animation in this stub is this 180 ms fade-in. XPopup animates
                // each popup with a PopupAnimator, such as a scale or a translate, chosen for its
                // kind of popup.
                animate().alpha(1f).setDuration(180).start();
            }
        });
        return this;
    }

    /** Places the popup inside the full-screen root; the base popup sits in the centre. */
    protected void doLayoutPosition(FrameLayout root) {
        setTranslationX((root.getWidth() - getWidth()) / 2f);
        setTranslationY((root.getHeight() - getHeight()) / 2f);
    }

    /**
     * In this stub the popup is dismissed at once. XPopup first plays the popup's exit animation
     * and only then removes it.
     */
    public void dismiss() {
        if (showing && dialog != null) {
            dialog.dismiss();
        }
    }

    private void onDismissed(Dialog which) {
        if (which != dialog || !showing) {
            return;
        }
        showing = false;
        Activity activity = findActivity(getContext());
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().removeObserver(hostObserver);
        }
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        onDestroy();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        created = false;
        if (shadowRoot != null) {
            shadowRoot.removeView(this);
            shadowRoot = null;
        }
        dialog = null;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
