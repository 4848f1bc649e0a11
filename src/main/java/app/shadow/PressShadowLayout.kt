/*
 * Shadow frame layout that animates its shadow on every touch-down, running the radius from its
 * resting value toward three times that value over 400 ms with a boomerang easing. originRadius
 * stores the resting radius. A press that lands during a running animation therefore starts again
 * from that stored radius and not from the enlarged one.
 */
package app.shadow

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.anim.EasingInterpolator
import app.anim.EasingType
import com.valtemex.melody.weiget.ShadowFrameLayout

class PressShadowLayout : ShadowFrameLayout {
    var originRadius = 0f;
    private var shadowAnim: ObjectAnimator? = null;

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private fun animateShadowRadius(): Float {
        val running = shadowAnim?.isRunning == true;
        shadowAnim?.cancel();
        // While an animation is running, shadowRadius holds an in-between value, so the stored
        // rest value is reused. Otherwise the current radius becomes the new rest value.
        val originRadius = if (running) this.originRadius else shadowRadius;
        val anim = ObjectAnimator.ofFloat(this, "shadowRadius", originRadius, originRadius * 3f);
        shadowAnim = anim;
        anim.duration = 400;
        anim.interpolator = EasingInterpolator(EasingType.BOOMERANG);
        anim.start()
        return originRadius;
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            if (it.action == MotionEvent.ACTION_DOWN) {
                originRadius = animateShadowRadius();
            }
        }
        return super.onTouchEvent(event)
    }



    @JvmField
    var viewCache = mutableMapOf<Int, View>()

    fun clearViewCache() {
        viewCache.clear()
    }

    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            view?.also { viewCache[id] = it }
        }
        return view
    }
}
