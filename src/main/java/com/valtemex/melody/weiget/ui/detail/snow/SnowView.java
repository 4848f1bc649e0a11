/*
 * A custom view that draws falling, spinning snowflake bitmaps and lets a tap push nearby flakes
 * aside. loadAndShow fetches the flake image with Glide, then reset and showInternal start over
 * from an empty list. An endlessly repeating update animator moves every flake each frame by the
 * wall-clock time since the previous frame, stored in lastUpdateTime, and then redraws. A second
 * animator adds the rest of the flakes in batches over 20 seconds. When the host is a
 * BaseActivity2, a lifecycle observer pauses both animators on stop, resumes them on resume and
 * cancels them on destroy.
 */
package com.valtemex.melody.weiget.ui.detail.snow;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.valtemex.melody.R;
import com.valtemex.melody.utils.DisplayUtil;
import com.valtemex.melody.utils.log.TrendLog;

import app.ui.base.BaseActivity2;
import app.ui.effect.snow.Snowflake;

import java.util.ArrayList;

/**
 * 下雪整体控件
 * 包括随时间开始下雪（一段时间生成多少雪花）
 */
public class SnowView extends View {

    private String logTag = "SnowView";
    private static final int BATCH_SIZE = 5;

    // 要显示的雪花图片bitmap
    private Bitmap snowBitmap;

    // 当前显示的雪花列表
    private ArrayList<Snowflake> snowflakes;
    /**
     * Holds the URL whose bitmap was last adopted, so loading the same URL again keeps the current
     * bitmap.
     */
    private String imageUrl = "";
    // 上次计算更新的时间
    public long lastUpdateTime = 0;

    // 动画相关
    // 更新雪花位置等信息大动画
    private ValueAnimator updateAnimator = null;
    // 添加雪花动画 （用于随时间增加）
    private ValueAnimator addAnimator;

    /**
     * Counts flakes added through addSnowflakeBatch; it is checked before a whole batch is added,
     * so it can go past maxSnowCount, which is why getSnowNumber clamps it.
     */
    private int addedCount = 0;
    /**
     * Overwritten by showInternal with the caller's maxCount; 75 only applies before the first
     * show.
     */
    private int maxSnowCount = 75;
    /**
     * Kept so a later showInternal can unregister the previous observer before adding a new one.
     */
    private LifecycleEventObserver lifecycleObserver;

    public SnowView(Context context) {
        super(context);
        init();
    }

    public SnowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SnowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor runs this, so the list exists and a bitmap decoded from resources is ready
     * before any URL has loaded.
     */
    private void init() {
        snowflakes = new ArrayList<>();
        snowBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_snow);
    }

    /**
     * Clamps the counter, e.g. max 75 with addedCount 78 gives 75.
     */
    public int getSnowNumber(){
        return addedCount >= maxSnowCount ? maxSnowCount : addedCount;
    }

    /**
     * 直接加入雪花
     */
    public void addSnowflakesUpTo(int count, int width, int height, int duration) {

        // All or nothing: with a max of 75 and 72 flakes present, a request for 5 adds none,
        // because 77 is over 75. It leaves addedCount unchanged.
        if (snowflakes.size() + count <= maxSnowCount) {
            for (int i = 0; i < count; i++) {
                Snowflake f = Snowflake.create(
                        snowBitmap,
                        width,
                        height,
                        duration
                );
                this.snowflakes.add(f);
            }
        }
    }

    /**
     * 批量添加雪花
     */
    public void addSnowflakes(String imgUrl, int count, int width, int height, int duration) {
        addSnowflakeBatch(count, width, height, duration);
    }

    /**
     * 添加一组雪花
     */
    private void addSnowflakeBatch(
            int count, int width, int height, int speed) {
        // Only the count before the batch is checked, e.g. addedCount 73, max 75 and count 5 adds
        // all five, giving 78.
        if (addedCount < maxSnowCount) {
            for (int i = 0; i < count; i++) {
                Snowflake f = Snowflake.create(
                        snowBitmap,
                        width,
                        height,
                        speed
                );
                this.snowflakes.add(f);
            }
            addedCount += count;
        }
    }


    /**
     * Needs updateAnimator to be assigned first, as showInternal does just before calling this.
     * The animated value is not read, so the 2000 ms duration only sets the repeat cycle; each
     * frame drives the movement.
     */
    private void setupUpdateAnimator() {

        //全局动画, 更新雪花的位置
        updateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 更新所有雪花位置
                long now = System.currentTimeMillis();
                for (Snowflake f : snowflakes) {
                    updateSnowflake(f, now);
                }
                // Set after the loop so every flake in one frame uses the same time step.
                lastUpdateTime = now;
                invalidate();
            }
        });

        updateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        updateAnimator.setDuration(2000);
    }

    // 更新某一片雪花位置变换
    private void updateSnowflake(Snowflake f, long now) {
        // time elapsed since last update
        float dt = (now - lastUpdateTime) / 1000.0f;
        // 第一次时候
        if (dt == 0) {
            // When no time has passed since the last update, a fixed 0.011 s step keeps the flake
            // moving.
            dt = 0.011f;
        }
        // Speed is scaled by seconds, e.g. speed 100 with dt 0.016 moves the flake 1.6 px down.
        f.posY += f.speed * dt;

        // horizontalSpeed works as a remaining sideways distance: the flake drifts at its fall
        // speed and the budget shrinks by the same amount, so a budget of 50 dp gives about 50 dp
        // of drift. The clamp stops the sign from flipping.
        if (f.horizontalSpeed > 0) {
            f.posX += f.speed * dt;
            f.horizontalSpeed -= f.speed * dt;
            if (f.horizontalSpeed <= 0) {
                f.horizontalSpeed = 0;
            }
        } else if (f.horizontalSpeed < 0) {
            f.posX -= f.speed * dt;
            f.horizontalSpeed += f.speed * dt;
            if (f.horizontalSpeed > 0) {
                f.horizontalSpeed = 0;
            }
        }


        // if the snow is off bottom of screen, put it upon the top
        if (f.posY > getHeight()) {
            // A flake that leaves the bottom restarts one flake height above the top, at a random
            // x that keeps it inside the width.
            f.posY = 0 - f.height;
            f.posX = (float) Math.random() * (getWidth() - f.width);
        }

        // 遇到左右边界进行拉回
        if (f.posX < 0) {
            // A flake leaving one side comes back on the opposite edge.
            f.posX = getWidth();
        } else if (f.posX > getWidth()) {
            f.posX = 0;
        }

        // 自身转动
        f.rotation += f.rotationSpeed * dt;
    }

    // 把触摸点附近的雪花向两侧推开
    private void scatterSnowflakes(float fromX, float fromY) {
        // scatter the snowflakes
        float scatterWidth = DisplayUtil.dp2px(50.0f);
        // The hit box reaches 50 dp on each side of the touch point and is tested against each
        // flake's posX and posY.
        float scatterHeight = DisplayUtil.dp2px(50.0f);
        int minX = (int) (fromX - scatterWidth);
        int maxX = (int) (fromX + scatterWidth);
        int minY = (int) (fromY - scatterHeight);
        int maxY = (int) (fromY + scatterHeight);

        // The same value is given as the sideways budget that updateSnowflake spends.
        int speed = (int) DisplayUtil.dp2px(50.0f);
        for (Snowflake f : snowflakes) {
            if (f.posX >= minX && f.posX <= maxX &&
                    f.posY >= minY && f.posY <= maxY) {
                // Flakes at or left of the touch point are pushed left, the others right.
                if(f.posX <= fromX)
                    f.horizontalSpeed =  - speed;
                else
                    f.horizontalSpeed = speed;
            }
        }
    }

    // 开始下雪：先添加一部分雪花，再随时间添加剩余的
    private void showInternal(String imgUrl, int width, int maxCount, int height, int duration) {
        TrendLog.d("Snow info","showInternal");
        // Each show gets a fresh update animator; reset has already cancelled the old one.
        this.updateAnimator = ValueAnimator.ofFloat(0f, 1f);
        setupUpdateAnimator();
        maxSnowCount = maxCount;
        // 从头开始减少误差
        lastUpdateTime = System.currentTimeMillis();
        // maxCount % 10 flakes appear at once and the rest come in ten even batches, e.g. 75 gives
        // 5 now, then batches of 7 from the remaining 70.
        int remainCount = maxCount % 10;
        if (remainCount > 0) {
            addSnowflakes(imgUrl, remainCount, width, height, duration);
            Log.i(logTag, "showInternal: 第一波添加：" + remainCount);
        }
        updateAnimator.start();
        // Kept in the field so reset and the lifecycle observer can pause or cancel it.
        addAnimator = startAddAnimator(maxCount - remainCount, width, height, duration);
        //添加生命周期监听
        if (getContext() instanceof BaseActivity2) {
            // loadAndShow may run more than once, so the old observer is removed to avoid handling
            // each event twice.
            if (lifecycleObserver != null) {
                ((BaseActivity2) getContext()).getLifecycle().removeObserver(lifecycleObserver);
            }
            ((BaseActivity2) getContext()).getLifecycle().addObserver(lifecycleObserver = new LifecycleEventObserver() {
                @Override
                public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_STOP) {
                        if (addAnimator != null)
                            if (addAnimator.isRunning())
                                addAnimator.pause();
                        if (updateAnimator != null)
                            updateAnimator.pause();
                        TrendLog.d("Snow info","event = STOP");
                    } else if (event == Lifecycle.Event.ON_RESUME) {
                        if (addAnimator != null)
                            if (addAnimator.isPaused())
                                addAnimator.resume();
                        // Restarting the clock keeps the first frame after a stop from using the
                        // whole stopped time as dt, e.g. 10 s at speed 100 would make a 1000 px
                        // jump.
                        lastUpdateTime = System.currentTimeMillis();
                        if (updateAnimator != null)
                            updateAnimator.resume();
                        TrendLog.d("Snow info","event = RESUME");
                    } else if (event == Lifecycle.Event.ON_DESTROY) {
                        ((BaseActivity2) getContext()).getLifecycle().removeObserver(this);
                        if (addAnimator != null)
                            if (addAnimator.isRunning())
                                addAnimator.cancel();
                        if (updateAnimator != null)
                            updateAnimator.cancel();
                        TrendLog.d("Snow info","event = ON_DESTROY");
                    }
                }
            });
        }
    }


    @NonNull
    private ValueAnimator startAddAnimator(int maxCount, int width, int height, int duration) {
        Log.i(logTag, "startInternal: 剩余添加：" + maxCount);
        ValueAnimator addAnimator = ValueAnimator.ofFloat(0f, 1f);

        //配置添加图片动画
        addAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Threshold on the animated value; each frame that reaches it adds one batch and moves
            // it up by 0.1, so a frame adds at most one batch.
            public float nextStep = 0f;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float number = (Float) animation.getAnimatedValue();
                if (number >= nextStep) {
                    addSnowflakesUpTo(maxCount / 10, width, height, duration);
                    nextStep += 0.1f;
                }
            }
        });
        // Batches are spread over 20 seconds; the default interpolator eases in and out, so they
        // are not evenly spaced in time.
        addAnimator.setDuration(20000);
        addAnimator.start();
        return addAnimator;
    }

    /**
     * Stops both animators and empties the list and counter so showInternal starts clean;
     * showInternal then overwrites the zeroed lastUpdateTime.
     */
    private void reset() {
        try {
            if (updateAnimator != null) {
                updateAnimator.cancel();
            }
            lastUpdateTime = 0;
            if (addAnimator != null) {
                addAnimator.cancel();
            }
            snowflakes.clear();
            addedCount = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An exception ends this frame's drawing instead of crashing the view.
        try {
            for (Snowflake f : snowflakes) {
                // 对于已经回收的bitmap,什么都不干
                if (!(f.bitmap.isRecycled())) {
                    // The matrix is rebuilt every frame: centred on the origin, rotated by
                    // f.rotation degrees, scaled evenly so the bitmap's width matches f.width,
                    // then placed at the flake's position.
                    f.matrix.setScale(1.0f, 1.0f);
                    f.matrix.setTranslate(-f.width / 2, -f.height / 2);
                    f.matrix.postRotate(f.rotation);
                    final float dw = (float) f.width / f.bitmap.getWidth();
                    final float dh = (float) f.width / f.bitmap.getWidth();
                    f.matrix.postScale(dw, dh);
                    f.matrix.postTranslate(
                            f.width / 2 + f.posX,
                            f.height / 2 + f.posY);
                    canvas.drawBitmap(f.bitmap, f.matrix, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scatterSnowflakes(event.getX(), event.getY());
                break;
        }
        // The touch is passed on to super, so a scatter does not consume it.
        return super.onTouchEvent(event);
    }

    // 开始计算（加载图片开始）
    public void loadAndShow(String url, int width, int maxCount, int height, int duration) {
        //加载下雪的图片
        TrendLog.d("Snow info","startSnowAutoAdd");

        // Glide ties the request to this view; the callback runs only once the bitmap is ready.
        Glide.with(this)
                .asBitmap()
                .load(url)
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // A new non-null URL replaces the bitmap used for flakes created
                        // afterwards.
                        if (!imageUrl.equals(url) && url != null) {
                            imageUrl = url;
                            if (resource != snowBitmap) {
                                snowBitmap = resource;
                            }
                        }
                        // Runs every time, even for the same URL, so each load restarts the
                        // snowfall from an empty list.
                        reset();
                        showInternal(url, width, maxCount, height, duration);
                    }
                });
    }
}
