/*
 * Draws a shadowed background shape behind a FrameLayout's children. dispatchDraw first calls
 * drawShadow, which fills the shape with shadowPaint, whose shadow layer makes the blur, then
 * again with backgroundPaint, before the children draw. The shape follows side: a rounded
 * rectangle inset by padding and shrink for ALL, a path with rounded top corners for TOP, and a
 * path with a curved left edge for LEFT. Values come from XML attributes or from the with and set
 * methods, and initPaints can add padding that leaves room for the shadow.
 */
package com.valtemex.melody.weiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.valtemex.melody.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ShadowFrameLayout extends FrameLayout {

    public enum  ShadowSide{
        ALL(), // 默认四周填充阴影
        TOP(), // 顶部阴影填充
        BOTTOM(), // 底部阴影填充
        LEFT(), //左部阴影填充
        RIGHT() // 右部阴影填充
    }

    public Paint shadowPaint; // 阴影画笔
    public Paint backgroundPaint; // 在shadow画笔基础上绘制background画笔

    /**
     * Reused for the TOP and LEFT shapes and reset at the start of each.
     */
    public Path shapePath;

    private int shadowColor; // 阴影颜色
    private float shadowRadius; // 阴影半径
    private float dx, dy; // 阴影偏移量
    private float corner; // 支持圆角
    private int shadowBackgroundColor; // 阴影之上的background颜色
    private ShadowSide side = ShadowSide.ALL; // 阴影位置
    /**
     * Insets the ALL rounded rectangle on every side: padding 10, shrink 4 and width 200 give left
     * 14 and right 186. TOP and LEFT ignore it.
     */
    private float shrink = 0; //阴影收缩
    private boolean paddingEnabled = false; // 阴影padding边框

    /**
     * Without attributes every value is 0, including the shadow color, so no shadow shows until
     * setters supply a color and radius.
     */
    public ShadowFrameLayout(@NonNull Context context) {
        super(context);
        shapePath = new Path();
        initPaints();
    }

    public ShadowFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        shapePath = new Path();
        // Values are read by index from R.styleable.s2; the shadow color defaults to black and the
        // rest to 0 or false.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.s2);
        shadowColor = typedArray.getColor(3, Color.BLACK);
        shadowRadius = typedArray.getDimension(7, 0);
        dx = typedArray.getDimension(5, 0);
        dy = typedArray.getDimension(6, 0);
        corner = typedArray.getDimension(4, 0);
        shadowBackgroundColor = typedArray.getColor(1, 0);
        shrink = typedArray.getDimension(8, 0);
        paddingEnabled = typedArray.getBoolean(0, false);
        // A missing side attribute gives 1, which maps to ALL.
        int sideValue = 1;
        sideValue = typedArray.getInt(2, sideValue);
        switch (sideValue){
            case 1: side = ShadowSide.ALL;break;
            case 2: side = ShadowSide.TOP;break;
            case 3: side = ShadowSide.BOTTOM;break;
            case 4: side = ShadowSide.LEFT;break;
        }
        typedArray.recycle();
        initPaints();
    }

    private void drawShadow(Canvas canvas) {
        // Both paints are refreshed from the fields on every draw, so setters that only change a
        // field show up at the next redraw.
        backgroundPaint.setColor(shadowBackgroundColor);
        shadowPaint.setShadowLayer(shadowRadius, dx, dy, shadowColor);
        RectF  rectF = new RectF(getPaddingLeft() + shrink, getPaddingTop() + shrink,
                getWidth() - getPaddingRight() - shrink, getHeight() - getPaddingBottom() - shrink);
        if (side == ShadowSide.ALL) { //矩形图形全部设置shadow
            // The shadow-paint pass makes the blurred shadow; the background pass over the same
            // shape covers its inside when that color is opaque, leaving the blurred edge.
            canvas.drawRoundRect(rectF, corner, corner,shadowPaint);
            canvas.drawRoundRect(rectF, corner, corner, backgroundPaint);
        }else if (side == ShadowSide.TOP) {
            // The arcs sit in c-by-c boxes, so the corners are rounded with radius corner/2 where
            // ALL uses corner: corner 20 gives 10-pixel top corners. Bottom corners stay square.
            float c = corner;
            //只有顶部两个角为圆角
            shapePath.reset();
            shapePath.moveTo(getPaddingLeft(), getHeight() - getPaddingBottom());
            shapePath.lineTo(getPaddingLeft(), (getPaddingTop() + c / 2));
            shapePath.arcTo(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + c, getPaddingTop() + c,
                    180, 90, false);
            shapePath.lineTo((getWidth() - getPaddingRight() - c / 2), getPaddingTop());
            shapePath.arcTo(getWidth() - getPaddingRight() - c, getPaddingTop(),
                    getWidth() - getPaddingRight(), getPaddingTop() + c,
                    270, 90, false);
            shapePath.lineTo(getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            shapePath.lineTo(getPaddingLeft(), getHeight() - getPaddingBottom());
            shapePath.close();
            canvas.drawPath(shapePath, shadowPaint);
            canvas.drawPath(shapePath, backgroundPaint);
        }else if (side == ShadowSide.LEFT) {
            // The left edge is an arc of an oval c wide and as tall as the padded area, swept 270
            // degrees from its rightmost point. The top and right corners stay square.
            float c = corner;
            shapePath.reset();
            shapePath.moveTo((getPaddingLeft() + c / 2), getHeight() - getPaddingBottom());
            shapePath.arcTo(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + c, getHeight() - getPaddingBottom(),
                    0, 270, false);
            shapePath.lineTo(getWidth() - getPaddingRight(), getPaddingTop());
            shapePath.lineTo(getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            shapePath.lineTo((getPaddingLeft() + c / 2), getHeight() - getPaddingBottom()); // 绘制整个矩形
            shapePath.close();
            canvas.drawPath(shapePath, shadowPaint);
            canvas.drawPath(shapePath, backgroundPaint);
        }
    }

    private void initPaints() {
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(shadowColor);
        shadowPaint.setShadowLayer(shadowRadius, dx, dy, shadowColor);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(shadowBackgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Software layering is set because shadow layers on shapes are not drawn by hardware
        // acceleration on older Android versions.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // 保留阴影边
        if (paddingEnabled) {
            // Replaces any XML padding and is computed once: radius 10, dx 0 and dy 4 give left
            // 10, top 6, right 10 and bottom 14. Radius 4 with dx 6 clamps left to 0.
            setPadding(
                // 这边在初始化的时候，要减去一些偏移 (阴影半径-阴影偏移),否则在左、上边缘,阴影边就无法显示
                    Math.max(0, (int) (shadowRadius - dx)),
                    Math.max(0, (int) (shadowRadius - dy)),
                    // 一般右、底边缘 阴影边在边框外,所以需要再增加偏移
                    Math.max(0, (int) (shadowRadius+dx)),
                    Math.max(0, (int) (shadowRadius+dy))
            );
        }
    }

    //================
    // 可构建者模式调用方法
    //================

    public ShadowFrameLayout withCorner(float corner) {
        // The corner, dx and dy setters neither invalidate nor recompute padding; the change
        // appears at the next redraw.
        this.corner = corner;
        return this;
    }

    public ShadowFrameLayout withDx(float dx) {
        this.dx = dx;
        return this;
    }

    /**
     * Drawing the shape before super puts it under the children. dispatchDraw runs even when a
     * ViewGroup without a background skips onDraw.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        drawShadow(canvas);
        super.dispatchDraw(canvas);
    }

    public ShadowFrameLayout withDy(float dy) {
        this.dy = dy;
        return this;
    }

    public ShadowFrameLayout withShadowBackgroundColor(int color) {
        this.shadowBackgroundColor = color;
        invalidate();
        return this;
    }

    //================
    // java代码手动设置,例如用在代码中动态变化颜色/动画
    //================

    public void setShadowBackgroundColor(int color) {
        this.shadowBackgroundColor = color;
        invalidate();
    }

    public void setShadowColor(int color) {
        this.shadowColor = color;
        invalidate();
    }

    public void setShadowRadius(float radius) {
        shadowRadius = radius;
        shadowPaint.setShadowLayer(radius, dx, dy, shadowColor);
        invalidate();
    }

    public float getCorner() {
        return corner;
    }

    public float getDx() {
        return dx;
    }

    public float getDy() {
        return dy;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public ShadowFrameLayout withSide(ShadowSide side) {
        // No invalidate; the new shape appears at the next redraw.
        this.side = side;
        return this;
    }

    public ShadowFrameLayout withShrink(float shrink) {
        this.shrink = shrink;
        invalidate();
        return this;
    }

    public float getShrink() {
        return shrink;
    }
}
