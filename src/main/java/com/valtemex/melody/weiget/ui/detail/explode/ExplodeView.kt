/*
 * Animates a set of SnowFlake sprites that fly out along fixed directions, and draws each one with
 * its own rotation and scale. A show call clears any earlier run, builds the first batch through
 * addSnowFlakes and createFlake, and starts an endlessly repeating ValueAnimator that serves only
 * as a frame clock. Each tick moves every flake by the time elapsed since mPrevTime and
 * invalidates, so onDraw paints the new positions. Flakes that leave the bounds get isVisible =
 * true and are no longer drawn; once every flake is marked, the clock stops. When the context is a
 * BaseActivity2, a lifecycle observer pauses, resumes and cancels the animators, while attach and
 * detach reload and recycle the sprite bitmaps.
 */
package com.valtemex.melody.weiget.ui.detail.explode

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.valtemex.melody.R
import app.ui.base.BaseActivity2
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.DimenUtil
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random
import app.widget.snow.SnowFlake

/**
 * The sprite bitmaps are decoded once in init, and snowFlakes is created there too, so every later
 * method can dereference it with !!.
 */
class ExplodeView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    //小对象
    private  var star1: Bitmap? = null
    private  var star2: Bitmap? = null
    private  var star3: Bitmap? = null
    private  var star4: Bitmap? = null
    private  var planet: Bitmap? = null

    /**
     * Frame clock for the motion; its animated value is never read, only its update callbacks are
     * used.
     */
    private var animator: ValueAnimator? = null
    private  var autoAddAnimator: ValueAnimator? = null
    //小导弹集合
    private var snowFlakes: ArrayList<SnowFlake>?=null
    // 上一次的绘制时间
    var mPrevTime:Long = 0

    var mCenterVerticalOffset = 0

    var mStartRect: Rect? = null

    /**
     * Becomes true once no flake in the list is still drawable; the animator is cancelled at that
     * moment.
     */
    var allDismiss = false

    val TAG = "ExplodeView"

    /**
     * Empty while star2 is the bundled resource bitmap, and set to the loaded image string once
     * Glide has replaced star2; onDetachedFromWindow relies on this to decide whether star2 may be
     * recycled.
     */
    private var currentImage = ""
    private var snowSize = DimenUtil.dp2px(50)
    /**
     * Upper bound on the list size that addSnowFlakes checks; showInternal overwrites it with the
     * initial batch size.
     */
    private var maxSnowCount = 75
    /**
     * Counts flakes added since the last reset, and is zeroed together with the list in show and
     * startSnowAutoAdd.
     */
    private var snowCount = 0
    /**
     * Kept so the same observer can be removed before a new one is added, and removed or re-added
     * on detach and attach.
     */
    private var lifecycleObserver: LifecycleEventObserver? = null

    init {
        loadBitmaps()
    }



    /**
     * 配置刷新动画：每次更新时移动所有小导弹，记录本次时间并重绘
     */
    private fun setupAnimator() {
        // Must run only after animator has been assigned. mPrevTime is updated after the whole
        // loop, so all flakes see the same elapsed time in one tick.
        animator!!.addUpdateListener {
            val currTime = System.currentTimeMillis()
            snowFlakes!!.forEach {
                moveSnow(it, currTime)
            }
            mPrevTime = currTime
            invalidate()
        }
        animator!!.repeatCount = ValueAnimator.INFINITE
        // The 2000 ms duration only sets the cycle length; with INFINITE repeats the clock keeps
        // ticking until it is cancelled.
        animator!!.duration = 2000
    }

    /**
     * 加载所有小导弹
     */
    private fun loadBitmaps() {
        snowFlakes = ArrayList()
        star2 = BitmapFactory.decodeResource(
            resources, R.mipmap.star2)
        star1 = BitmapFactory.decodeResource(
            resources, R.mipmap.star1)
        star3 = BitmapFactory.decodeResource(
            resources, R.mipmap.star3)
        star4 = BitmapFactory.decodeResource(
            resources, R.mipmap.star4)
        planet = BitmapFactory.decodeResource(
            resources, R.mipmap.planet)
    }

    private fun showInternal(image: String,
                             width: Int,
                             height: Int,
                             extraBaseSnowCount: Int,
                             begin: Int,
                             end: Int) {
        TrendLog.d("Snow info", "showInternal")
        animator = ValueAnimator.ofFloat(0f, 1f)
        setupAnimator()
        // Because the cap equals the initial batch size, the first addSnowFlakes call fits
        // exactly; later batches are accepted only if the list has shrunk.
        maxSnowCount = extraBaseSnowCount
        // Set just before start, so the first tick measures a small delta rather than the time
        // since an older run.
        mPrevTime = System.currentTimeMillis()
        addSnowFlakes(extraBaseSnowCount, width ,height, begin, end)
        animator?.start()

        // Pausing and resuming follow the activity only when the context is a BaseActivity2. The
        // observer removes itself on ON_DESTROY.
        if (context is BaseActivity2) {
            // Removing the previous observer first means repeated show calls never leave two
            // observers on the same lifecycle.
            lifecycleObserver?.let { (context as BaseActivity2).lifecycle.removeObserver(it) }
            (context as BaseActivity2).lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event == Lifecycle.Event.ON_STOP) {
                        if (autoAddAnimator != null) {
                            if (autoAddAnimator?.isRunning == true) {
                                autoAddAnimator?.pause()
                            }
                        }
                        animator?.pause()
                        TrendLog.d("Snow info", "event = STOP")
                    } else if (event == Lifecycle.Event.ON_RESUME) {
                        if (autoAddAnimator != null) {
                            if (autoAddAnimator?.isPaused == true) {
                                autoAddAnimator?.resume()
                            }
                        }
                        // Resetting the timestamp before resuming keeps the time spent stopped out
                        // of the next delta; otherwise one huge step could push every flake off
                        // screen at once.
                        mPrevTime = System.currentTimeMillis()
                        animator?.resume()
                        TrendLog.d("Snow info", "event = RESUME")
                    } else if (event == Lifecycle.Event.ON_DESTROY) {
                        (context as BaseActivity2).lifecycle.removeObserver(this)
                        if (autoAddAnimator != null) {
                            if (autoAddAnimator?.isRunning == true) {
                                autoAddAnimator?.cancel()
                            }
                        }
                        animator?.cancel()
                        TrendLog.d("Snow info", "event = ON_DESTROY")
                    }
                }
            }.also { lifecycleObserver = it })
        }
    }

    /**
     * 移动小导弹
     * 通过 (currTime - mPrevTime) / 1000.0f 获取时间增量f，
     * 再按方向所在象限计算（X,Y）坐标上移动的距离
     */
    private fun moveSnow(snowFlake: SnowFlake,currTime: Long) {
        // Example: 16 ms since the last frame gives f = 0.016; a zero delta is replaced by 0.011
        // so the flake still advances.
        val timeSinceLastUpdate = currTime - mPrevTime
        var f = timeSinceLastUpdate / 1000.0f
        if (f == 0.0f) {
            f += 0.011f
        }
        val radian = Math.toRadians(snowFlake.direction.toDouble()).toFloat()
        // radian is used only in this log line; the branches below convert the angle again
        // themselves.
        Log.i(TAG, "singleSnowMove: radian = $radian")
        // Each branch measures the angle from the start of its 90-degree band and applies fixed
        // signs: 0–90 moves right and up, 91–180 right and down, 181–270 left and down, 271–360
        // left and up. Any other direction leaves the position unchanged, though tilt still
        // advances. Example: direction 45, drift 100, f 0.02 gives about 1.41 px right and 1.41 px
        // up.
        when (snowFlake.direction) {
            in 0..90 -> { // 第一象限
                snowFlake.y -= snowFlake.drift * f * sin(Math.toRadians(snowFlake.direction.toDouble()).toFloat().toDouble()).toFloat()
                snowFlake.x += snowFlake.drift * f * cos(Math.toRadians(snowFlake.direction.toDouble()).toFloat().toDouble()).toFloat()
            }
            in 91..180 -> { // 第二象限
                snowFlake.y += snowFlake.drift * f * sin(Math.toRadians(snowFlake.direction - 90.0).toFloat().toDouble()).toFloat()
                snowFlake.x += snowFlake.drift * f * cos(Math.toRadians(snowFlake.direction - 90.0).toFloat().toDouble()).toFloat()
            }
            in 181..270 -> { // 第三象限
                snowFlake.y += snowFlake.drift * f * sin(Math.toRadians(snowFlake.direction - 180.0).toFloat().toDouble()).toFloat()
                snowFlake.x -= snowFlake.drift * f * cos(Math.toRadians(snowFlake.direction - 180.0).toFloat().toDouble()).toFloat()
            }
            in 271..360 -> { // 第四象限
                snowFlake.y -= snowFlake.drift * f * sin(Math.toRadians(snowFlake.direction - 270.0).toFloat().toDouble()).toFloat()
                snowFlake.x -= snowFlake.drift * f * cos(Math.toRadians(snowFlake.direction - 270.0).toFloat().toDouble()).toFloat()
            }
        }
        // A flake counts as gone once it passes the bottom or right bound, or once it lies
        // entirely above the top or left of the left edge, which is why the far edges are offset
        // by its own size.
        if (snowFlake.y > snowFlake.screenHeight || snowFlake.x > snowFlake.screenWidth
            || snowFlake.y < 0 - snowFlake.height || snowFlake.x < 0 - snowFlake.width
        ) {
            snowFlake.isVisible = true

            // The whole list is rescanned each time a flake goes out; a null list yields false, so
            // the animator is not cancelled.
            allDismiss = snowFlakes?.filter {
                !it.isVisible
            }?.isEmpty() ?: false

            if (allDismiss) {
                animator?.cancel()
                Log.i("TAG", "cancelAnim")
            }
        }
        snowFlake.tilt = snowFlake.tilt + snowFlake.spin * f
    }

    // 每前进 10% 的进度追加一批小导弹
    private fun startInternal(extraBaseSnowCount: Int, width: Int, height: Int, begin: Int, end: Int): ValueAnimator {
        Log.i(TAG, "startInternal: 剩余添加：$extraBaseSnowCount")
        return ValueAnimator.ofFloat(0f, 1f)
            .apply {
                addUpdateListener (object : ValueAnimator.AnimatorUpdateListener {
                    var progress = 0f
                    override fun onAnimationUpdate(animation: ValueAnimator) {
                        if (animation.animatedValue as Float >= progress) {
                            addSnowFlakes(extraBaseSnowCount / 10, width , height, begin, end)
                            progress += 0.1f
                        }
                    }
                })
            }
            .apply {
                duration = 20000
            }
            .apply {
                start()
            }
    }

    /**
     * Returns snowCount capped at maxSnowCount, so 80 added with a cap of 75 reports 75.
     */
    fun getSnowNumber() = if (snowCount >= maxSnowCount) {
        maxSnowCount
    } else {
        snowCount
    }

    fun addSnowFlakes(extraSnowCount: Int,width: Int,height: Int,begin: Int,end: Int) {
        // The check is all-or-nothing: if the whole batch would exceed the cap, no flake is added
        // at all.
        if (snowFlakes!!.size + extraSnowCount <= maxSnowCount) {
            for (k in 0 until extraSnowCount) {
                val snowFlake: SnowFlake
                // nextInt(1, 6) yields 1 to 5, one value per sprite; if the chosen bitmap is null
                // the method returns and the rest of the batch is skipped.
                when(Random.nextInt(1,6)){
                    1 -> {
                        star2?:return
                        snowFlake = createFlake(star2!!,width ,height, begin, end,snowSize)
                    }
                    2 -> {
                        star1?:return
                        snowFlake = createFlake(star1!!,width ,height, begin, end,snowSize)
                    }
                    3 -> {
                        star3?:return
                        snowFlake = createFlake(star3!!,width ,height, begin, end,snowSize)
                    }
                    4 -> {
                        star4?:return
                        snowFlake = createFlake(star4!!,width ,height, begin, end,snowSize)
                    }
                    5 -> {
                        planet?:return
                        snowFlake = createFlake(planet!!,width ,height, begin, end,snowSize)
                    }
                    else -> return
                }
                snowFlakes!!.add(snowFlake)
                snowCount++
            }
        }
    }


    /**
     * 创建小对象
     */
    fun createFlake(bitmap: Bitmap,
                    immolationWidth: Int,
                    immolationHeight: Int,
                    minHorizontalSpeed: Int,
                    maxHorizontalSpeed: Int,
                    snowSize: Int = DimenUtil.dp2px(50)): SnowFlake {
        // With no start rectangle set, flakes are placed through the vertical offset; otherwise
        // they are placed from mStartRect, so setRect or setCenterVerticalOffset must be called
        // before show to affect the new batch.
        return if (mStartRect == null) {
            SnowFlake.createSnowFlakeAt(
                bitmap, immolationWidth, immolationHeight,
                minHorizontalSpeed, maxHorizontalSpeed, mCenterVerticalOffset, snowSize)
        } else {
            SnowFlake.createSnowFlake(bitmap, immolationWidth, immolationHeight,
                minHorizontalSpeed, maxHorizontalSpeed, mStartRect!!, snowSize)
        }
    }

    /**
     * 利用Matrix对小导弹进行角度校准、缩放、位移等操作
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        try {
        for (snowFlake in snowFlakes!!) {
            // Only flakes still marked isVisible == false are drawn, and recycled bitmaps are
            // skipped.
            if (!snowFlake.isVisible) {
                if (snowFlake.bitmap?.isRecycled == false){
                    snowFlake.matrix?.setScale(1f, 1f)
                    // Builds the transform around the sprite centre: shift the centre to the
                    // origin, rotate by tilt, scale, then move it to the flake position plus half
                    // its size.
                    snowFlake.matrix?.setTranslate(
                        (-(snowFlake.width / 2)).toFloat(), (-(snowFlake.height / 2)).toFloat()
                    )
                    snowFlake.matrix?.postRotate(snowFlake.tilt)
                    // Both axes use width / bitmap width, so a 100 px bitmap drawn at width 50 is
                    // scaled by 0.5 uniformly.
                    snowFlake.matrix?.postScale(
                        snowFlake.width.toFloat() / (snowFlake.bitmap?.width ?: 1).toFloat(),
                        snowFlake.width.toFloat() / (snowFlake.bitmap?.width ?: 1).toFloat()
                    )
                    snowFlake.matrix?.postTranslate(
                        snowFlake.width / 2 + snowFlake.x,
                        snowFlake.height / 2 + snowFlake.y
                    )
                    // A null bitmap or matrix here returns from onDraw, skipping the remaining
                    // flakes for this frame.
                    canvas.drawBitmap(snowFlake.bitmap ?: return, snowFlake.matrix ?: return, null)
                }
            }
        }
        }catch (e: Exception) {
            // Any exception while drawing is printed and ends this frame's drawing rather than
            // propagating.
            e.printStackTrace()
        }
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        lifecycleObserver?.let { (context as? BaseActivity2)?.lifecycle?.removeObserver(it) }
        kotlin.runCatching {
            // star2 is recycled only while it is the resource bitmap; once a Glide-loaded image
            // has replaced it, it is left alone. Failures here are swallowed by runCatching.
            if (currentImage.isEmpty()) star2?.recycle()
            star1?.recycle()
            star3?.recycle()
            star4?.recycle()
            planet?.recycle()
        }

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        lifecycleObserver?.let { (context as? BaseActivity2)?.lifecycle?.addObserver(it) }
        // Bitmaps recycled on detach are decoded again from resources, so a view that is
        // re-attached has usable sprites.
        star2 = reloadIfRecycled(star2, R.mipmap.star2)
        star1 = reloadIfRecycled(star1, R.mipmap.star1)
        star3 = reloadIfRecycled(star3, R.mipmap.star3)
        star4 = reloadIfRecycled(star4, R.mipmap.star4)
        planet = reloadIfRecycled(planet, R.mipmap.planet)
    }

    private fun reloadIfRecycled(bitmap: Bitmap?, id: Int): Bitmap? =
        if (bitmap?.isRecycled == true) BitmapFactory.decodeResource(resources, id) else bitmap


    fun setCenterVerticalOffset(centerPositionOffset: Int) {
        mCenterVerticalOffset = centerPositionOffset
    }

    fun setRect(rect: Rect) {
        mStartRect = rect
    }

    fun show(immolationWidth: Int,
         immolationHeight: Int,
         extraBaseSnowCount: Int,
         begin: Int,
         end: Int,
         snowSize: Int){
        // An earlier run is fully torn down first, with both animators cancelled and the list and
        // count cleared, so flakes from two runs never mix.
        if (animator != null) {
            animator!!.cancel()
            autoAddAnimator?.cancel()
            animator = null
            autoAddAnimator = null
            snowCount = 0
            snowFlakes!!.clear()
        }
        // The new size applies only to flakes created after this point.
        this.snowSize = snowSize
        showInternal("", immolationWidth, immolationHeight, extraBaseSnowCount, begin, end)
    }

    // 可设置状态的开始特效
    fun startSnowAutoAdd(image: String,
                   immolationWidth: Int,
                   immolationHeight: Int,
                   extraBaseSnowCount: Int,
                   begin: Int,
                   end: Int) {
        TrendLog.d("Snow info", "startSnowAutoAdd")
            // The request is tied to this view; when the bitmap arrives, it replaces star2 only if
            // the image string changed, and then restarts the effect the same way show does.
            Glide.with(this)
                .asBitmap()
                .load(image)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        if (image != currentImage) {
                            currentImage = image
                            if (resource != star2) {
                                star2 = resource
                            }
                        }
                        if (animator != null) {
                            animator!!.cancel()
                            autoAddAnimator?.cancel()
                            animator = null
                            autoAddAnimator = null
                            snowCount = 0
                            snowFlakes!!.clear()
                        }
                        showInternal(image, immolationWidth, immolationHeight, extraBaseSnowCount, begin, end)
                    }
                })

    }

}
