/*
 * Draws a white wave line that scrolls to the right across the view. On the first measure it lays
 * out points a quarter wavelength apart, repeating the pattern centre, trough, centre, peak.
 * onDraw joins these points with quadratic curves that use each odd point as a control point. Each
 * advance step shifts every point right by WAVE_SPEED. After a full wavelength the points snap
 * back to their starting positions, and because the shape repeats every wavelength the scroll
 * looks continuous. Steps come either from a Timer posting to a Handler every 10 ms or from the
 * updates of a three-second ValueAnimator.
 */
package app.ui.effect.wave;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.valtemex.melody.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PulseIndicator extends View {
    /**
     * 移动速度
     */
    public static final float WAVE_SPEED = 1.7f;

    //画笔
    private Paint linePaint;
    //路径
    private Path path;

    private int viewWidth;
    private int viewHeight;

    /**
     * 偏移量
     */
    private float offset;
    /**
     * 波形振幅
     */
    private float amplitude = 80;
    /**
     * 波形的点
     */
    private List<WavePoint> points;
    /**
     * 波长
     */
    private float wavelength = 200;
    /**
     * 移动的距离
     */
    private float phase;

    /**
     * Guards onMeasure so points are built only once; later measure passes, even at a new size,
     * keep the first layout.
     */
    private boolean measured = false;
    /**
     * 中心点Y坐标
     */
    private float centerY;
    /**
     * 计时器
     */
    private WaveTickTask tickTask;
    /**
     * Created lazily by startTimer and dropped by stopTimer; its task runs on the timer's own
     * background thread.
     */
    private Timer timer;

    public PulseIndicator(Context context) {
        super(context);
        //初始化
        init();
    }

    /**
     * 波形上的点
     */
    public class WavePoint {
        //坐标
        private float x, y;

        public WavePoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public void setX(float x) {
            this.x = x;
        }

        public void setY(float y) {
            this.y = y;
        }
    }

    /**
     * 计时器, 用于偏移逻辑
     */
    public class WaveTickTask extends TimerTask {
        public Handler handler;

        public WaveTickTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // Runs on the timer thread; the message hands the work to the handler's thread, where
            // advance and invalidate run.
            handler.sendMessage(handler.obtainMessage());
        }
    }

    /**
     * Built during construction without a Looper argument, so it binds to the constructing
     * thread's Looper, and advance runs there.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            advance();
        }
    };

    public PulseIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PulseIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        points = new ArrayList<PulseIndicator.WavePoint>();
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(0xFFFFFFFF);
        linePaint.setStrokeWidth(DisplayUtil.dp2px(1f));

        textPaint = new Paint();
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(30);

        path = new Path();
        //软开启
        setLayerType(LAYER_TYPE_SOFTWARE, linePaint);
    }

    public void startTimer() {
        // Cancels any pending task first so that repeated calls do not run two tickers on one
        // timer.
        if (tickTask != null) {
            tickTask.cancel();
            tickTask = null;
        }
        tickTask = new WaveTickTask(handler);
        if (timer == null) {
            timer = new Timer();
        }
        // No initial delay and a 10 ms period, about 100 steps a second; at 1.7 px a step the wave
        // moves about 170 px a second.
        timer.schedule(tickTask, 0, 10);
    }

    private Paint textPaint;

    public void startAnimation() {
        // Each call makes a new animator; steps come from its update callbacks, so how many run in
        // the three seconds depends on the frame rate.
        final ValueAnimator animator = ValueAnimator.ofFloat(0, 1f);
        animator.setDuration(3000);
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animator.getAnimatedValue();
                advance();
            }
        });
    }


    /**
     * Cancels both the task and the timer; a cancelled Timer cannot schedule again, so startTimer
     * creates a new one afterwards.
     */
    public void stopTimer() {
        if (tickTask != null) {
            tickTask.cancel();
            tickTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void advance() {
        phase += WAVE_SPEED;
        // Clamps a negative centre to the top edge before the y values are rewritten from it.
        if (centerY < 0) {
            centerY = 0;
        }
        offset += WAVE_SPEED;
        for (int i = 0; i < points.size(); i++) {
            points.get(i).setX(points.get(i).getX() + WAVE_SPEED);
            // Rewrites y from centerY and amplitude in the same four-point pattern onMeasure uses,
            // so y only changes if those fields change.
            switch (i % 4) {
                case 0:
                    points.get(i).setY(centerY);
                    break;
                case 1:
                    points.get(i).setY(centerY + amplitude);
                    break;
                case 2:
                    points.get(i).setY(centerY);
                    break;
                case 3:
                    points.get(i).setY(centerY - amplitude);
                    break;
            }
        }

        // After one wavelength the shape matches its start, so the points snap back without a
        // visible jump; a 1080 px wide view has wavelength 540, reached after 318 steps of 1.7.
        if (phase >= wavelength) {
            phase = 0;
            resetPoints();
        }
        invalidate();
    }

    /**
     * 重置点的位移点
     */
    private void resetPoints() {
        offset = -wavelength;
        for (int i = 0; i < points.size(); i++) {
            // Uses the same x formula as onMeasure: point i sits i quarter-wavelengths along,
            // starting one wavelength left of the view.
            points.get(i).setX(i * wavelength / 4 - wavelength);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        path.reset();
        // Assumes onMeasure has already filled the points list.
        path.moveTo(points.get(0).getX(), points.get(0).getY());
        // Even points are curve ends and odd points are control points; points 0, 1 and 2, for
        // example, make one half-wave bending toward the trough. Stopping at size minus 2 keeps i
        // + 2 within the list.
        for (int i = 0; i < points.size() - 2; i += 2) {
            path.quadTo(points.get(i + 1).getX(), points.get(i + 1).getY(),
                    points.get(i + 2).getX(), points.get(i + 2).getY());
        }
        //绘制
        canvas.drawPath(path, linePaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (measured) return;
        measured = true;
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();

        // Integer division: a height of 301 gives a centre of 150.
        centerY = viewHeight / 2;

        // Peaks sit a quarter of the height from the centre, and the wavelength is half the width,
        // so about two waves are visible.
        amplitude = viewHeight / 4.0f;
        wavelength = 0.5f * viewWidth;
        offset = -wavelength;
        // For any positive width, viewWidth / wavelength is 2, so count is round(2.5) = 3 and 17
        // points are built. They span -1 to 3 wavelengths, which keeps the two-wavelength view
        // covered while the points shift by up to one wavelength.
        int count = (int) Math.round(viewWidth / wavelength + 0.5);

        for (int i = 0; i < count * 4 + 5; i++) {
            float x = i * wavelength / 4 - wavelength;
            float y = 0;

            switch (i % 4) {
                case 0: //On x axis
                    y = centerY;
                    break;
                case 1://Trough
                    y = centerY + amplitude;
                    break;
                case 2://Mean
                    y = centerY;
                    break;
                case 3://Peak
                    y = centerY - amplitude;
                    break;
            }
            points.add(new WavePoint(x, y));
        }
    }
}
