/*
 * Draws a span's drawable so that its vertical middle lines up with the middle of the text's
 * ascent-to-descent band rather than sitting on the baseline.
 */
package app.ui.effect.span;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

/**
 * 将图片与文字垂直居中绘制的 ImageSpan
 */
public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Drawable drawable) {
        super(drawable);
    }

    public CenteredImageSpan(@NonNull Bitmap b) {
        super(b);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable b = getDrawable();

        Paint.FontMetrics fm = paint.getFontMetrics();
        // Averages the ascent and descent lines around baseline y, then subtracts half the
        // drawable height; for example baseline 100, ascent -40 and descent 10 give a middle of
        // 85, so a 30 px drawable starts at 70.
        int transY = (int) ((fm.descent + y + y + fm.ascent) / 2.0f - b.getBounds().bottom / 2);
        canvas.save();

        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
