/*
 * An ImageView that clips everything it draws to a rounded rectangle. onMeasure rebuilds the clip
 * path from the measured size and radius. onDraw clips to that path, fills with the stored
 * background color when it is nonzero, then draws the image.
 */
package com.valtemex.melody.weiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatImageView;

import com.valtemex.melody.R;

public class RoundedRectangleImageView extends AppCompatImageView {

    private float radius;
    private int backgroundColor = 0;
    private Path path = new Path();
    private RectF rect = new RectF();

    /**
     * No attributes are read, so radius stays 0 and the clip is a plain rectangle until withRadius
     * is called and the view is measured again.
     */
    public RoundedRectangleImageView(Context context) {
        super(context);
    }

    public RoundedRectangleImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Radius is read from index 1 and the fill color from index 0, both defaulting to 0.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.n2);

        radius = typedArray.getDimension(1, 0);

        backgroundColor = typedArray.getColor(0, 0);
        typedArray.recycle();
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {

    }

    /**
     * Does not rebuild the path; the new radius applies at the next onMeasure.
     */
    public RoundedRectangleImageView withRadius(float radius) {
        this.radius = radius;
        return this;
    }

    public float getRadius() {
        return this.radius;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // rounded rect clip
        canvas.clipPath(this.path);
        if (backgroundColor != 0) {
            canvas.drawColor(this.backgroundColor);
        }
        super.onDraw(canvas);
    }

    /**
     * 按测量后的尺寸生成圆角裁剪路径
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.rect.set(0 , 0, getMeasuredWidth(), getMeasuredHeight());
        this.path.reset();
        // For a 200 by 100 view with radius 16, the path covers the full bounds with 16-pixel
        // corner arcs.
        this.path.addRoundRect(rect, radius, radius, Path.Direction.CW);
    }

    /**
     * Stores the color for the fill in onDraw instead of setting the view background, and does not
     * invalidate.
     */
    @Override
    public void setBackgroundColor(@ColorInt int color) {
        this.backgroundColor = color;
    }
}
