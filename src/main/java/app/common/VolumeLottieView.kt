/*
 * A Lottie view that becomes visible when a volume is reported and hides itself once loud volumes
 * stop arriving. A runnable reposts itself every second to count down. Volumes above 10 reset the
 * countdown. It also keeps a cache of child views looked up by id.
 */
package app.common

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.airbnb.lottie.LottieAnimationView

class VolumeLottieView : LottieAnimationView, Runnable {

    /**
     * Ticks left before hiding. If the last loud volume reset it to 2, the next tick makes it 1
     * and the one after makes it 0, which hides the view.
     */
    private var countdown = 2
    var starting: Boolean = false
    var mMaxVolume: Int = 30

    constructor(context: Context?) : super(context) {}

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {}

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr:Int) : super(context, attrs, defStyleAttr) {}

    fun startCountdown() {
        // The starting flag keeps a second call from posting a duplicate runnable while one is
        // pending.
        if (!starting) {
            starting = true
            postDelayed(this, 1000)
        }
    }

    fun onVolumeChanged(volume: Int) {
        if (visibility == View.GONE) {
            visibility = View.VISIBLE
        }
        if (volume > 10) {
            countdown = 2
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // This stops the self-reposting loop once the view leaves the window.
        removeCallbacks(this)
    }

    // Hides the view once no loud volume has been reported for a couple of ticks
    override fun run() {
        countdown--
        if (countdown <= 0) {
            visibility = View.GONE
        }
        // The flag is cleared before startCountdown so the tick is reposted. The loop keeps
        // running even after the view is hidden.
        starting = false
        startCountdown()
    }

    private val viewCache = mutableMapOf<Int, View>()
    fun clearViews() {
        viewCache.clear()
    }

    /**
     * A null lookup is not cached, so a missing id is searched again on every call.
     */
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
}
