/*
 * Animates one snowflake bitmap drifting down and to the right while it spins. A repeating
 * ValueAnimator serves only as a frame tick. Each update measures the wall-clock time since the
 * previous frame and moves and rotates the flake by its speed times that time. It wraps the flake
 * back above the top or left of the left edge when it leaves the view, then requests a redraw. The
 * flake exists only after startSnow, so onDraw draws nothing before that.
 */
package app.ui.effect.snow;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import com.pelroza.space.R;

public class SnowView2 extends View {

    private Snowflake flake;
    private Bitmap snowBitmap;
    private Matrix matrix;
    private ValueAnimator animator;
    /**
     * Time of the previous update, so motion follows real elapsed seconds rather than frame count.
     */
    private long lastFrameTime;

    public SnowView2(Context context) {
        this(context, null);
    }

    public SnowView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnowView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        animator = ValueAnimator.ofFloat(0, 1);
        initSnow();
    }

    private void initSnow() {
        matrix = new Matrix();
        snowBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_snow);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long now = System.currentTimeMillis();
                // Example: 16 ms between updates gives a delta of 0.016, so a flake at speed 200
                // moves 3.2 px down and 1.6 px right.
                float delta = (now - lastFrameTime) / 1000.f;
                lastFrameTime = now;
                flake.posY += flake.speed * delta;
                flake.posX += flake.speed * delta / 2;
                if (flake.posY > getHeight()) {
                    // Restarts the flake one height above the top edge so it slides back into view
                    // rather than appearing at once.
                    flake.posY = 0 - flake.height;
                }
                if (flake.posX > getWidth()) {
                    flake.posX = 0 - flake.width;
                }
                flake.rotation += flake.rotationSpeed * delta;
                invalidate();
            }
        });
        // The animated value is never read; the infinite repeat only keeps update callbacks
        // coming, so the 2000 ms duration does not limit the effect.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(2000);
    }

    public void startSnow(int screenWidth) {
        // The flake is built once; later calls only restart the animator and keep the flake's
        // current position.
        if (flake == null) {
            lastFrameTime = System.currentTimeMillis();
            flake = Snowflake.create(snowBitmap, screenWidth, 0, 0);
        }
        animator.start();
    }

    public void stopSnow() {
        animator.cancel();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (flake == null) {
            return;
        }
        // Rotates about the flake's centre: the centre moves to the origin, the matrix rotates,
        // then it moves to the flake's position plus half its size.
        matrix.setTranslate(-flake.width / 2, -flake.height / 2);
        matrix.postRotate(flake.rotation);
        matrix.postTranslate(flake.posX + flake.width / 2, flake.posY + flake.height / 2);
        // No scale is applied, so the bitmap keeps its own pixel size; width and height only set
        // the pivot and the wrap margins.
        canvas.drawBitmap(flake.bitmap, matrix, null);
    }
}
