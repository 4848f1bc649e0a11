// Stand-in for RealtimeBlurView (com.github.mmin18.widget, not on Maven Central): a view that shows a
// blurred copy of what lies behind it, tinted with overlayColor. Before each frame it draws the window
// into a bitmap one eighth of its size; drawn back at full size with filtering, that reads as a blur.
package com.github.mmin18.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

public class RealtimeBlurView extends View {
    /**
     * The factor is fixed here, and the scaled-down copy is only stretched back when drawn, with
     * no blur pass; the library lets the downsample factor be set and blurs the small copy with a
     * chosen radius.
     */
    private static final int DOWNSAMPLE = 8;

    private int overlayColor = 0xAAFFFFFF;
    private Bitmap blurred;
    private Canvas blurCanvas;
    private boolean capturing;
    private View decorView;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect src = new Rect();
    private final Rect dst = new Rect();
    private final int[] location = new int[2];
    private final int[] decorLocation = new int[2];
    private int[] pixels = new int[0];
    private long lastChecksum;

    private final ViewTreeObserver.OnPreDrawListener preDrawListener = () -> {
        if (isShown() && getWidth() > 0 && getHeight() > 0) {
            capture();
        }
        return true;
    };

    public RealtimeBlurView(Context context) {
        super(context);
    }

    public RealtimeBlurView(Context context, AttributeSet attrs) {
        // The attributes reach View only; this stub reads none of the blur radius, downsample
        // factor or overlay color that the library takes from XML.
        super(context, attrs);
    }

    public int getOverlayColor() {
        return overlayColor;
    }

    public void setOverlayColor(int color) {
        if (overlayColor != color) {
            overlayColor = color;
            invalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Activity activity = findActivity(getContext());
        decorView = activity != null ? activity.getWindow().getDecorView() : getRootView();
        decorView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (decorView != null) {
            decorView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            decorView = null;
        }
        if (blurred != null) {
            blurred.recycle();
            blurred = null;
        }
        super.onDetachedFromWindow();
    }

    private void capture() {
        int w = Math.max(1, getWidth() / DOWNSAMPLE);
        int h = Math.max(1, getHeight() / DOWNSAMPLE);
        if (blurred == null || blurred.getWidth() != w || blurred.getHeight() != h) {
            if (blurred != null) {
                blurred.recycle();
            }
            blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            blurCanvas = new Canvas(blurred);
        }
        blurred.eraseColor(0);
        getLocationInWindow(location);
        decorView.getLocationInWindow(decorLocation);
        int save = blurCanvas.save();
        blurCanvas.scale(w / (float) getWidth(), h / (float) getHeight());
        blurCanvas.translate(decorLocation[0] - location[0], decorLocation[1] - location[1]);
        capturing = true;
        try {
            decorView.draw(blurCanvas);
        } finally {
            capturing = false;
            blurCanvas.restoreToCount(save);
        }
        // Redraws only when what lies behind has changed, so a still screen does not redraw forever.
        if (pixels.length != w * h) {
            pixels = new int[w * h];
        }
        blurred.getPixels(pixels, 0, w, 0, 0, w, h);
        long checksum = 17;
        for (int p : pixels) {
            checksum = checksum * 31 + p;
        }
        if (checksum != lastChecksum) {
            lastChecksum = checksum;
            invalidate();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (capturing) {
            // Leaves itself out of the picture of what is behind it.
            return;
        }
        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (blurred != null) {
            src.set(0, 0, blurred.getWidth(), blurred.getHeight());
            dst.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(blurred, src, dst, paint);
        }
        canvas.drawColor(overlayColor);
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
