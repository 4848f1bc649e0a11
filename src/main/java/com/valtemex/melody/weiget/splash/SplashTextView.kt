/*
 * Draws a string as a character-by-character reveal. setText lays each character out into an
 * AnimText with its x position, line y and start time, and wraps at the screen width. startPrint
 * runs one linear ValueAnimator over the summed time and turns its value into a progress for each
 * character, and onDraw fades and grows every character by that progress. Nothing is drawn until
 * startPrint moves state off startState, unless shouldShowPrintAnim is false; in that case all
 * characters are drawn at full size at once. animateToCorner and animateToCenter then move and
 * scale the whole view.
 */
package com.valtemex.melody.weiget.splash

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import app.ui.anim.AnimText
import com.valtemex.melody.R
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.extension.getBaseline
import com.valtemex.melody.utils.DimenUtil

class SplashTextView : View {
    constructor(context: Context?) : super(context) {
        updatePaint()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        updatePaint()

        val attributes = context.obtainStyledAttributes(attrs, R.styleable.SplashTextView)
        splashTextSize = attributes.getDimension(
            3,
            DimenUtil.dpToPx(30f)
        )
        splashTextColor = attributes.getColor(2, Color.BLACK)
        shortDuration = attributes.getInteger(0, 300)
        longDuration = attributes.getInteger(1, 500)
        attributes.recycle()
    }

    /**
     * state stays startState until startPrint, is printingState while the animator runs and
     * finishedState after it ends. onDraw only tests for startState.
     */
    private val startState: Int = 0
    private val printingState: Int = 1
    private val finishedState: Int = 100

    var textWidth: Float = 0f
        private set

    var shouldShowPrintAnim: Boolean = true
    private var text = ""
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val ghostPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var state = startState
    private val chars = ArrayList<AnimText>()

    private var lineCount: Int = 1

    private var lineSpacing = DimenUtil.dpToPx(5)

    /**
     * 文字居中绘制时的水平偏移
     */
    private var offsetX = 0f

    private val charWidths = mutableMapOf<Int, Float>()

    /**
     * The list mixes Char and String entries, which is why layoutChars checks both the character
     * and its string form. Characters that match get longDuration.
     */
    val longDurationList: List<Any> = listOf(',', '，', ".", "。", " ")

    /**
     * A new size reflows the characters, because their widths and the line breaks depend on
     * paint.textSize. A new color only needs the paint updated.
     */
    var splashTextSize = DimenUtil.dpToPx(30f)
        set(value) {
            field = value
            updatePaint()
            layoutChars()
        }
    var splashTextColor = Color.BLACK
        set(value) {
            field = value
            updatePaint()
        }
    var shortDuration = 300
    var longDuration = 500

    /**
     * Rebuilds chars from text. Each AnimText stores its x in startXPos, its line y in alpha and
     * its start time in lineCount. The local lineCount grows by half of each character's duration,
     * so neighbouring characters overlap: for "a,b" with 300/500 the starts are 0, 150 and 400.
     * textWidth ends as the right edge of the widest line.
     */
    private fun layoutChars() {
        chars.clear()
        textWidth = 0f
        this.lineCount = 1

        val charWidth = FloatArray(text.length)
        paint.getTextWidths(text, 0, text.length, charWidth)

        var x = paddingLeft.toFloat()
        var y = paddingTop + splashTextSize / 2

        var lineCount = 0

        var duration = 0

        text.forEachIndexed { index, it ->
            duration = if (longDurationList.contains(it) || longDurationList.contains(it.toString())) longDuration else shortDuration

            //超出屏幕宽度, 换行
            if (x + charWidth[index] > DisplayUtil.getScreenWidth(context) - paddingRight) {
                //换行
                y += splashTextSize + lineSpacing

                // This branch is reached when the next character would pass the screen width minus
                // paddingRight, not the view's width. The line just finished counts toward
                // textWidth before x resets.
                if (textWidth < x) {
                    textWidth = x
                }

                //X轴归零
                x = paddingLeft.toFloat()

                // This is the field that onMeasure uses as the number of lines. The local
                // lineCount above holds start times.
                this.lineCount++
            }

            chars.add(AnimText(it.toString(), charWidth[index], x, index, duration).apply {
                progress = 0f
                this.lineCount = lineCount
                alpha = y
            })

            //更新下一个char的起始坐标
            x += charWidth[index]
            // Adding half the duration makes each character start when the previous one is half
            // done.
            lineCount += duration / 2
        }

        if (textWidth < x) {
            textWidth = x
        }
    }

    /**
     * ghostPaint copies paint's color and size but is kept fully transparent.
     */
    private fun updatePaint() {
        paint.color = splashTextColor
        paint.textSize = splashTextSize

        ghostPaint.color = paint.color
        ghostPaint.textSize = paint.textSize
        ghostPaint.alpha = 0

    }

    /**
     * Returns early when the animation is off or no characters are laid out, so onFinished is not
     * called in those cases.
     */
    fun startPrint(onFinished: () -> Unit = {}) {
        if (!shouldShowPrintAnim) {
            return
        }

        if (chars.isEmpty()) {
            return
        }

        // For "a,b" with 300/500 the halves sum to 150+250+150, plus 150 for the last char,
        // giving 700. That is when b, which starts at 400, reaches progress 1.
        val totalDuration = chars.map { it.duration / 2 }.sum() + chars.last().duration / 2
        val animator = ValueAnimator.ofInt(0, totalDuration)
        animator.apply {
            duration = totalDuration.toLong()
            interpolator = LinearInterpolator()
        }

        animator.addUpdateListener {
            val animValue = it.animatedValue as Int
            for (animText in chars) {
                // A character keeps progress 0 until the animator reaches its start time. Progress
                // can pass 1 and is clamped in onDraw. For "a,b" at value 550, b gets (550 - 400)
                // / 300 = 0.5.
                if (animValue >= animText.lineCount) {
                    animText.progress = (animValue - animText.lineCount).toFloat() / animText.duration
                }
            }
            postInvalidate()
        }

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                state = finishedState
                onFinished()
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {}

        })
        // The state changes before start, so the first update's invalidate actually draws.
        state = printingState
        animator.start()
    }

    /**
     * Scales the view about its default centre pivot and translates it so that its scaled left and
     * top edges land on toX and toY. For width 200 and scale 0.5, scaling moves the left edge 50
     * inward, so the translation subtracts 50. Translations animate from 0, and the set waits 300
     * ms, then runs for 500 ms.
     */
    fun animateToCorner(
        toX: Float = x,
        toY: Float = y,
        scale: Float,
        onEnd: () -> Unit = {}
    ) {
        val scaleDiffX = (width - width * scale)
        val scaleDiffY = (height - height * scale)

        val animScaleX = ObjectAnimator.ofFloat(this, "scaleX", 1.0f, scale)
        val animScaleY = ObjectAnimator.ofFloat(this, "scaleY", 1.0f, scale)

        val animMoveX = ObjectAnimator.ofFloat(this, "translationX", 0f, toX - x - scaleDiffX / 2)
        val animMoveY = ObjectAnimator.ofFloat(this, "translationY", 0f, toY - y - scaleDiffY / 2)

        val animSet = AnimatorSet()

        animSet.duration = 500
        animSet.startDelay = 300
        animSet.interpolator = AccelerateDecelerateInterpolator()

        animSet.playTogether(animMoveX, animMoveY, animScaleX, animScaleY)

        animSet.start()

        animSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                onEnd()
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }
        })
    }

    /**
     * Acts only when the parent is a ViewGroup. For a parent width of 1000 and a textWidth of 400,
     * toX is (1000 - 200) / 2 = 400.
     */
    fun animateToCenter(toY: Float = y, scale: Float, onEnd: () -> Unit = {}) {
        val parent = parent
        if (parent is ViewGroup) {
            var toX = (
                parent.width - textWidth / 2f
            ) / 2f
            animateToCorner(toX, toY, scale, onEnd)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // offsetX is set on the first draw where it is still 0, once width is known, to centre the
        // text block: width 1000, paddingLeft 20 and textWidth 620 give 180.
        if (offsetX == 0f) {
            offsetX = (width - paddingLeft - textWidth) / 2
        }

        if (!shouldShowPrintAnim) {
            chars.forEach {
                canvas?.drawText(
                    it.text,
                    it.startXPos + offsetX,
                    it.alpha + paint.getBaseline(),
                    paint
                )
            }
            return
        }

        // 打印动画开始前不绘制
        if (state == startState) {
            return
        }

        chars.forEach {

            if (it.progress > 1f) {
                it.progress = 1f
            }

            paint.alpha = (it.progress * 255).toInt()
            paint.textSize = splashTextSize * it.progress

            // The x term textSize * p * (1 - p) / 2 is 0 at p = 0 and p = 1 and peaks at p = 0.5.
            // With 30px text, that peak is a shift of 3.75px.
            canvas?.drawText(
                it.text,
                it.startXPos + splashTextSize * it.progress * (1 - it.progress) / 2 + offsetX,
                it.alpha + paint.getBaseline(),
                paint
            )
        }
    }

    /**
     * In AT_MOST mode, the width becomes the padding plus textWidth. The height is the bounds
     * height of the whole text times the line count, plus padding, spacing between lines and the
     * baseline offset. Other modes keep the size from the spec.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)

        val rect = Rect()
        paint.getTextBounds(text, 0, text.length, rect)

        if (widthMode == MeasureSpec.AT_MOST) {
            widthSize = paddingLeft + paddingRight + textWidth.toInt()
        }

        if (heightMode == MeasureSpec.AT_MOST) {
            heightSize =
                rect.height() * lineCount + paddingTop + paddingBottom + (lineCount - 1) * lineSpacing + paint.getBaseline()
                    .toInt()
        }

        setMeasuredDimension(widthSize, heightSize)
    }

    /**
     * Only rebuilds the character layout; it neither requests layout nor redraws, and startPrint
     * has to be called afterwards to show the characters.
     */
    fun setText(text: String) {
        this.text = text
        layoutChars()
    }
}
