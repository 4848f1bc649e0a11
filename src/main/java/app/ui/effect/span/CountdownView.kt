/*
 * Shows a duration as separate hour, minute and second text fields that count upward by one second
 * per tick, plus an optional light or dark tinted background behind each field. setTime hops to
 * the UI thread, stores the start value in timeMillis and restarts a java.util.Timer whose ticks
 * add 1000 ms on a background thread and post a redraw back to the UI thread. The timeMillis field
 * is the only state shared between the two threads. The timer is cancelled when the view leaves
 * the window, so a view that is attached again needs a new setTime call before it ticks.
 */
package app.ui.effect.span

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.valtemex.melody.utils.DimenUtil
import com.pelroza.space.R
import com.valtemex.melody.utils.extension.genColorWithAlpha
import java.text.SimpleDateFormat
import java.util.Timer
import java.util.TimerTask
import java.util.TimeZone

class CountdownView : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Replaced on every applyTime call and cancelled first, so at most one timer from this view is
     * ticking at a time.
     */
    private var timer: Timer? = null
    private var isLight = false

    init {
        // The inflated layout must contain tv_hour, tv_min and tv_sec TextViews; every lookup
        // below casts them without a null check.
        addView(FrameLayout.inflate(context, R.layout.layout_last_for, null))
    }

    // 使用 GMT 时区，使毫秒数按时长（时/分/秒）显示
    private val hourFormat = SimpleDateFormat("HH").apply { timeZone = TimeZone.getTimeZone("GMT") }
    private val minuteFormat =
        SimpleDateFormat("mm").apply { timeZone = TimeZone.getTimeZone("GMT") }
    private val secondFormat =
        SimpleDateFormat("ss").apply { timeZone = TimeZone.getTimeZone("GMT") }

    @Volatile
    private var timeMillis: Long = 0

    override fun onDetachedFromWindow() {
        timer?.cancel()
        super.onDetachedFromWindow()
    }

    fun setLight(isLight: Boolean) {
        this.isLight = isLight
        // Posting defers the work until the view has a UI-thread turn, so this may be called
        // before layout is done.
        post { updateBackground() }
    }

    fun setTime(time: Long) {
        post { applyTime(time) }
    }

    /**
     * Runs on the UI thread, so the refresh posted first only runs after this method returns and
     * already sees the new timeMillis.
     */
    private fun applyTime(time: Long) {
        postTimeUpdate()
        synchronized(this) { timeMillis = time }
        startTimer()
    }

    /**
     * The first tick comes one second after the call, then once per second: setTime(59_000) shows
     * 00:00:59 and one second later 00:01:00.
     */
    private fun startTimer() {
        timer?.cancel()
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                synchronized(this@CountdownView) { timeMillis += 1000 }
                postTimeUpdate()
            }
        }, 1000, 1000)
    }

    private val views = mutableMapOf<Int, View>()

    /**
     * Any exception, such as a missing or non-TextView field, is swallowed, leaving the old
     * backgrounds.
     */
    private fun updateBackground() {
        runCatching {
            val color = if (isLight) {
                Color.WHITE.genColorWithAlpha(0.1f)
            } else {
                Color.BLACK.genColorWithAlpha(0.1f)
            }
            (findCachedView(com.valtemex.melody.R.id.tv_hour) as TextView).background = android.graphics.drawable.GradientDrawable().apply {
                setColor(ColorStateList.valueOf(color))
                cornerRadius = DimenUtil.dp2px(3f).toFloat()
            }
            (findCachedView(com.valtemex.melody.R.id.tv_min) as TextView).background = android.graphics.drawable.GradientDrawable().apply {
                setColor(ColorStateList.valueOf(color))
                cornerRadius = DimenUtil.dp2px(3f).toFloat()
            }
            (findCachedView(com.valtemex.melody.R.id.tv_sec) as TextView).background = android.graphics.drawable.GradientDrawable().apply {
                setColor(ColorStateList.valueOf(color))
                cornerRadius = DimenUtil.dp2px(3f).toFloat()
            }
        }
    }

    /**
     * Caches each lookup by id so the once-per-second refresh does not walk the view tree; a
     * missing view is not cached and is looked up again next time.
     */
    private fun findCachedView(id: Int): View? {
        val existing = views[id]
        if (existing != null) return existing
        val found = findViewById<View?>(id) ?: return null
        views[id] = found
        return found
    }

    /**
     * Timer ticks call this off the UI thread, so only the posted block may touch the TextViews.
     */
    private fun postTimeUpdate() {
        runCatching {
            post { refreshTimeText() }
        }
    }

    /**
     * The formatters use GMT so the millisecond count reads as a duration, but HH is hour of day:
     * 25 hours 1 minute 1 second (90,061,000 ms) shows as 01:01:01.
     */
    private fun refreshTimeText() {
        (findCachedView(com.valtemex.melody.R.id.tv_hour) as TextView).text = hourFormat.format(timeMillis)
        (findCachedView(com.valtemex.melody.R.id.tv_min) as TextView).text = minuteFormat.format(timeMillis)
        (findCachedView(com.valtemex.melody.R.id.tv_sec) as TextView).text = secondFormat.format(timeMillis)
    }
}
