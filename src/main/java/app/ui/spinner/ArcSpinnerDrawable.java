/*
 * A Drawable loading spinner: one stroked arc that rotates continuously while it grows and
 * shrinks. Two infinitely repeating animators set its fields through Property objects, so each
 * animated value calls a setter that invalidates the drawable. One animator turns angle to 360
 * linearly once a second. The other moves sweepAngle to 300 with deceleration, and each of its
 * repeats flips between the shrinking and growing phases. start and stop are guarded by the
 * running flag, so repeated calls do nothing.
 */
package app.ui.spinner;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.Property;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class ArcSpinnerDrawable extends Drawable implements Animatable {
    /**
     * Three quarters of a circle split nine ways: 270 / 9 = 30 degrees, the shortest arc draw ever
     * produces.
     */
    public static final int MIN_ARC_ANGLE = (int) (360 * 0.75 / 9);
    private static final int ROTATE_DURATION = 1000;
    private static final int SWEEP_DURATION = 1000;
    private static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    private static final Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();

    /**
     * The bounds inset by half the stroke plus half a pixel so the stroke stays inside the
     * drawable's bounds.
     */
    private final RectF arcBounds = new RectF();

    private Paint paint;

    private float strokeWidth;

    private float angle;
    private float sweepAngle;
    private ObjectAnimator rotateAnimator;
    private ObjectAnimator sweepAnimator;
    private boolean reverse;
    /**
     * Offset subtracted from every start angle; it advances when the growing phase begins so the
     * arc stays joined across phase changes.
     */
    private float baseRotation;
    private boolean running;

    private Property<ArcSpinnerDrawable, Float> angleProperty = new Property<ArcSpinnerDrawable, Float>(Float.class, "angle") {
        @Override
        public Float get(ArcSpinnerDrawable object) {
            return object.getAngle();
        }

        @Override
        public void set(ArcSpinnerDrawable object, Float value) {
            object.setAngle(value);
        }
    };

    private Property<ArcSpinnerDrawable, Float> arcProperty = new Property<ArcSpinnerDrawable, Float>(Float.class, "arc") {
        @Override
        public Float get(ArcSpinnerDrawable object) {
            return object.getSweepAngle();
        }

        @Override
        public void set(ArcSpinnerDrawable object, Float value) {
            object.setSweepAngle(value);
        }
    };

    public ArcSpinnerDrawable(int color, float strokeWidth) {
        this.strokeWidth = strokeWidth;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);

        initAnimators();
    }

    private void initAnimators() {
        // Only an end value is given, so the start value comes from the property getter; angle
        // starts at 0.
        rotateAnimator = ObjectAnimator.ofFloat(this, angleProperty, 360);
        rotateAnimator.setInterpolator(LINEAR_INTERPOLATOR);
        rotateAnimator.setDuration(ROTATE_DURATION);
        rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        sweepAnimator = ObjectAnimator.ofFloat(this, arcProperty, 300);
        sweepAnimator.setInterpolator(DECELERATE_INTERPOLATOR);
        sweepAnimator.setDuration(SWEEP_DURATION);
        sweepAnimator.setRepeatMode(ObjectAnimator.RESTART);
        sweepAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        sweepAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Each one-second sweep cycle swaps draw between shrinking and growing the arc.
                toggleDirection();
            }
        });
    }

    private void toggleDirection() {
        reverse = !reverse;
        if (reverse) {
            // Keeps the arc continuous when the phase changes. A shrinking phase ends with the arc
            // spanning start+300 to start+330. The next phase restarts sweepAngle at 0, and
            // subtracting 60 more puts the new start at -60, which equals 300 again.
            baseRotation = (baseRotation + 60) % 360;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Not reverse: the tail moves by sweepAngle while the head stays at start+330, so the arc
        // shrinks from 330 to 30 degrees. Reverse: the start stays fixed and the length is
        // sweepAngle+30, so the arc grows from 30 to 330 degrees.
        float startAngle = angle - baseRotation;
        float sweepAngle = this.sweepAngle;
        if (!reverse) {
            startAngle += sweepAngle;
            sweepAngle = 360 - sweepAngle - MIN_ARC_ANGLE;
        } else {
            sweepAngle += MIN_ARC_ANGLE;
        }

        // useCenter false draws only the arc stroke, with no wedge to the centre.
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
    }

    public float getAngle() {
        return angle;
    }

    public float getSweepAngle() {
        return sweepAngle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
        invalidateSelf();
    }

    public void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // For example, bounds from 0 to 100 with an 8 px stroke give an arc rectangle from 4.5 to
        // 95.5.
        arcBounds.left = bounds.left + strokeWidth / 2f + .5f;
        arcBounds.right = bounds.right - strokeWidth / 2f - .5f;
        arcBounds.top = bounds.top + strokeWidth / 2f + .5f;
        arcBounds.bottom = bounds.bottom - strokeWidth / 2f - .5f;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public void start() {
        // The guard keeps repeated start calls from restarting the animators mid-cycle.
        if (isRunning()) {
            return;
        }
        running = true;
        rotateAnimator.start();
        sweepAnimator.start();
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (!isRunning()) {
            return;
        }
        running = false;
        // Cancelling leaves angle, sweepAngle, reverse and baseRotation as they were at that
        // moment.
        rotateAnimator.cancel();
        sweepAnimator.cancel();
        invalidateSelf();
    }


}
