// Part of the stand-in for the emoji library fork (com.vanniktech.emoji): the picture of an emoji whose
// image is not here, its name drawn in a small rounded badge that fits the bounds it is given.
package com.vanniktech.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class EmojiDrawable extends Drawable {
    private final String label;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF badge = new RectF();
    private final int intrinsicSize;

    public EmojiDrawable(Context context, String label) {
        this.label = label == null ? "" : label;
        intrinsicSize = (int) (32 * context.getResources().getDisplayMetrics().density);
        textPaint.setColor(0xFF5A4A20);
        textPaint.setTextAlign(Paint.Align.CENTER);
        badgePaint.setColor(0xFFFFE08A);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        if (b.isEmpty()) {
            return;
        }
        badge.set(b);
        float radius = Math.min(b.width(), b.height()) / 4f;
        canvas.drawRoundRect(badge, radius, radius, badgePaint);
        // The name shrinks until it fits inside the badge.
        float size = b.height() * 0.5f;
        textPaint.setTextSize(size);
        float maxWidth = b.width() * 0.9f;
        float width = textPaint.measureText(label);
        if (width > maxWidth && width > 0) {
            textPaint.setTextSize(size * maxWidth / width);
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = b.exactCenterY() - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(label, b.exactCenterX(), baseline, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicSize;
    }

    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
        badgePaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
        badgePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
