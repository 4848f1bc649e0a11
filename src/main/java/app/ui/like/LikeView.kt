/*
 * Draws bursts of four flower bitmaps that rise, drift sideways and fade out. Each emit call
 * shuffles the four bitmaps and builds a task of particles with random delay, rotation, end x and
 * scale. It then starts a ValueAnimator that writes progress into that task and requests a redraw.
 * onDraw walks every live task and places each particle by its clamped progress, and a task is
 * dropped from likeTasks when its animator ends. The init block also loads a path from the "d"
 * attribute of an SVG asset, and a small map caches findViewById results.
 */
package app.ui.like

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator

import androidx.core.graphics.PathParser
import androidx.core.graphics.drawable.DrawableCompat

import com.pelroza.space.R
import com.valtemex.melody.MainApplication
import com.valtemex.melody.utils.DisplayUtil

import androidx.appcompat.widget.AppCompatDrawableManager

import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.xpath.XPathConstants
import javax.xml.xpath.XPathFactory

import org.w3c.dom.NodeList

import kotlin.math.abs
import kotlin.random.Random

class LikeView : View {
    companion object {
        val TAG = LikeView::class.java.simpleName
    }

    /**
     * Filled once in init; shuffled on each emit so index i gives a random color order.
     */
    private val flowerBitmaps = arrayListOf<Bitmap>()
    /**
     * Holds each task from emit until its animator ends; onDraw reads it on every frame.
     */
    private val likeTasks = arrayListOf<LikeAnimTask>()
    var direction = Direction.LEFT// 飘出的方向
    /**
     * Integer division runs first: a screen height of 1920 gives 1920 / 4 = 480, then 480 * 3 =
     * 1440 pixels.
     */
    var jumpHeight = DisplayUtil.getScreenHeight(context) / 4 * 3// 以开始绘制点为起始点的跳跃高度
    var duration = 3000L
    var endArea = DisplayUtil.getScreenWidth(context) // 动画结束区域
    private var path = Path()
    private var paint = Paint(Paint.ANTI_ALIAS_FLAG)

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    init {
        flowerBitmaps.add(getFlowerBitmap(R.drawable.ic_blue_flower))
        flowerBitmaps.add(getFlowerBitmap(R.drawable.ic_green_flower))
        flowerBitmaps.add(getFlowerBitmap(R.drawable.ic_pink_flower))
        flowerBitmaps.add(getFlowerBitmap(R.drawable.ic_yellow_flower))
        //读取图标
        val inputStream = context.resources.assets.open("svg_like.svg")
        val xmlParser = DocumentBuilderFactory.newInstance()
        val octopusBuilder = xmlParser.newDocumentBuilder()
        val document = inputStream.use { octopusBuilder.parse(it) }

        val xpathFactory = XPathFactory.newInstance()
        val xpath = xpathFactory.newXPath()
        // "//@*" selects every attribute in the document; the loop keeps only the last attribute
        // named d.
        val nodes = xpath.compile("//@*").evaluate(document, XPathConstants.NODESET) as NodeList
        for (i in 0 until nodes.length) {
            if (nodes.item(i).nodeName == "d") {
                //读取路径
                path = PathParser.createPathFromPathData(nodes.item(i).textContent)
            }
        }
        paint.apply {
            isDither = true
            isFilterBitmap = true
        }
    }

    /**
     * 开始动画
     */
    private fun startAnimation(likeAnimTask: LikeAnimTask) {
        // The value runs to 1.5, not 1, so that a particle delayed by up to 3 * 0.1 = 0.3 still
        // reaches 1.2, is clamped to 1, and ends fully transparent.
        val valueAnim = ValueAnimator.ofFloat(0f, 1.5f)
        valueAnim.setDuration(duration)
        valueAnim.setInterpolator(DecelerateInterpolator(2f))
        valueAnim.addUpdateListener {
            likeAnimTask.progress = it.animatedValue as Float
            postInvalidate()
        }
        valueAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // The task leaves the list only here, which keeps likeTasks from growing.
                likeTasks.remove(likeAnimTask)
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
        valueAnim.start()
    }

    @SuppressLint("RestrictedApi")
    fun getFlowerBitmap(resId: Int): Bitmap {
        // A null drawable makes the !! below throw.
        var drawable = AppCompatDrawableManager.get().getDrawable(MainApplication.getInstance(), resId)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = DrawableCompat.wrap(drawable!!).mutate()
        }
        // createBitmap throws when the intrinsic width or height is not positive.
        val bitmap = Bitmap.createBitmap(
            drawable!!.getIntrinsicWidth(),
            drawable.getIntrinsicHeight(),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * 出现五颜六色的❤
     */
    fun emitLike(x: Float, y: Float) {
        emitLikeFrom(x, y, endArea)
    }

    /**
     * @param x 生成开始点
     * @param endArea 横向结束区域的宽度
     */
    fun emitLikeFrom(x: Float, y: Float, endArea: Int) {
        // onDraw draws nothing until this flag is set.
        animating = true
        //随机生成❤
        flowerBitmaps.shuffle()

        val particles = arrayListOf<FlowerParticle>()
        // 只绘制四个“飞起”的❤
        for (i in 0..3) {
            val particle = FlowerParticle()
            // 随机生成 0～0.1 用来设置后面，上一颗❤和下一个❤之间的时间间隔
            particle.spacing = abs(Random.nextFloat() * 0.1f)
            // 随机生成旋转的角度
            particle.rotation = (Random.nextFloat() - 0.5f) * 30
            // 随机生成横向× - 整体偏移
            particle.offsetX =
                (if (direction == Direction.LEFT) -abs(Random.nextFloat()) * endArea else
                    (if (particle.rotation > 0) abs(Random.nextFloat()) else -abs(Random.nextFloat())) * endArea / 2) + x
            // |r - 0.5| lies in [0, 0.5], so the scale lies in [0.5, 1.0].
            particle.scale = abs(Random.nextFloat() - .5f) + .5f // 随机生成缩放比例
            particle.bitmap = flowerBitmaps[i] // 随机生成五颜六色的❤的颜色值索引
            // This must come after rotation and scale are set, because the matrix is built from
            // them.
            particle.applyTransform()
            particles.add(particle)
        }
        val task = LikeAnimTask().apply {
            startX = x
            startY = y
            this.particles = particles
        }

        //添加 task 到任务数组
        likeTasks.add(task)
        startAnimation(task)
    }

    // 以相对于指定 View 的位置发出❤
    fun likeFromView(at: View) {
        emitLike(x - at.x, y - at.y)
    }

    private var animating = false
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (animating) {
            // 遍历所有任务，每个任务绘制四朵花
            likeTasks.forEach { task ->
                for (i in 0..3) {
                    //操作 spacing
                    val spacing = i * task.particles[i].spacing
                    // For example, progress 0.6 and spacing 0.2 give a = 0.4, and the clamp keeps
                    // a within 0 to 1.
                    val a = when {
                        task.progress - spacing > 1 -> 1f
                        task.progress - spacing < 0 -> 0f
                        else -> task.progress - spacing
                    }
                    // Moves in a straight line from the start point to offsetX while rising a *
                    // jumpHeight; the decelerate interpolator slows the motion near the end.
                    drawFlower(
                        canvas,
                        a,
                        task.particles[i].bitmap,
                        task.particles[i].matrix!!,
                        task.startX + a * (task.particles[i].offsetX - task.startX),
                        task.startY - a * jumpHeight
                    )
                }
            }
        }
    }

    /**
     * 绘制一朵❤
     * @param a 0-1 描述该❤的时间位置，在 alpha 渐变和移动的动画中进行了时间同步
     */
    private fun drawFlower(
        canvas: Canvas,
        a: Float,
        bitmap: Bitmap?,
        matrix: Matrix,
        x: Float,
        y: Float
    ) {
        if (bitmap == null) return
        // Alpha falls from 255 at a = 0 to 0 at a = 1.
        paint.alpha = ((1 - a) * 255).toInt()
        canvas.save()
        canvas.translate(x, y)
        //缩放进入
        canvas.concat(matrix)
        // This scale is multiplied with the particle's own scale: 0.8 at a = 1 gives 0.8 * 0.3 =
        // 0.24 of the bitmap's size.
        val scale = (0.1f + 0.2f * a)
        canvas.scale(scale, scale)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        canvas.restore()
    }

    val viewCache: MutableMap<Int, View> = mutableMapOf()

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Only found views are cached, so a missing id is searched again on every call.
     */
    fun findCachedView(resId: Int): View? {
        var view = viewCache[resId]
        if (view == null) {
            view = findViewById(resId)
            if (view != null) viewCache[resId] = view
        }
        return view
    }
}
