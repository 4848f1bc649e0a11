// Stand-in for MagicIndicator's LinePagerIndicator (net.lucode.hackware.magicindicator, JitPack only):
// a rounded line under the current tab that slides and stretches between tabs as the pager scrolls
// (the app's LineIndicator sets its width, height, corner radius, mode and colours).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {
    /** The line spans the whole tab. */
    public static final int MODE_MATCH_EDGE = 0;
    /** The line spans the tab's text. */
    public static final int MODE_WRAP_CONTENT = 1;
    /** The line has the fixed line width, centred under the tab. */
    public static final int MODE_EXACTLY = 2;

    private int mode = MODE_MATCH_EDGE;
    private float lineHeight;
    private float lineWidth;
    private float roundRadius;
    private float yOffset;
    private List<Integer> colors = new ArrayList<>();
    private List<PositionData> positions = new ArrayList<>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();
    private final ArgbEvaluator argb = new ArgbEvaluator();

    public LinePagerIndicator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        lineHeight = 3 * density;
        lineWidth = 10 * density;
        paint.setStyle(Paint.Style.FILL);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        if (mode != MODE_MATCH_EDGE && mode != MODE_WRAP_CONTENT && mode != MODE_EXACTLY) {
            throw new IllegalArgumentException("mode " + mode + " not supported.");
        }
        this.mode = mode;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getRoundRadius() {
        return roundRadius;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    /** Distance of the line above the bottom edge. */
    public float getYOffset() {
        return yOffset;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    /** One colour per tab, repeated when there are fewer colours than tabs. */
    public void setColors(Integer... colors) {
        this.colors = new ArrayList<>(Arrays.asList(colors));
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        positions = dataList;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positions == null || positions.isEmpty()) {
            return;
        }
        // Indexes are clamped to the last tab, so an offset there does not move the line; the
        // library imagines a tab past either end instead.
        int here = Math.max(0, Math.min(position, positions.size() - 1));
        int next = Math.max(0, Math.min(position + 1, positions.size() - 1));
        PositionData a = positions.get(here);
        PositionData b = positions.get(next);

        if (!colors.isEmpty()) {
            // Colours follow the clamped indexes, so at the last tab both come from one entry; the
            // library picks them by position and position + 1 modulo the colour count.
            int from = colors.get(here % colors.size());
            int to = colors.get(next % colors.size());
            paint.setColor((Integer) argb.evaluate(positionOffset, from, to));
        }

        float aLeft;
        float aRight;
        float bLeft;
        float bRight;
        if (mode == MODE_MATCH_EDGE) {
            aLeft = a.left;
            aRight = a.right;
            bLeft = b.left;
            bRight = b.right;
        } else if (mode == MODE_WRAP_CONTENT) {
            aLeft = a.contentLeft;
            aRight = a.contentRight;
            bLeft = b.contentLeft;
            bRight = b.contentRight;
        } else {
            aLeft = a.left + (a.width() - lineWidth) / 2f;
            aRight = aLeft + lineWidth;
            bLeft = b.left + (b.width() - lineWidth) / 2f;
            bRight = bLeft + lineWidth;
        }
        // Both edges move linearly with positionOffset and no horizontal offset is added; the
        // library passes positionOffset through a start and an end interpolator and offers
        // setXOffset, which this stub lacks.
        lineRect.left = aLeft + (bLeft - aLeft) * positionOffset;
        lineRect.right = aRight + (bRight - aRight) * positionOffset;
        lineRect.bottom = getHeight() - yOffset;
        lineRect.top = lineRect.bottom - lineHeight;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (lineRect.width() <= 0f) {
            return;
        }
        canvas.drawRoundRect(lineRect, roundRadius, roundRadius, paint);
    }
}
