package app.anim

import android.animation.TimeInterpolator
import kotlin.math.PI
import kotlin.math.sin

/**
 * An animation interpolator following the curve of [type].
 */
class EasingInterpolator(private val type: EasingType) : TimeInterpolator {

    override fun getInterpolation(input: Float): Float {
        return when (type) {
            EasingType.BOOMERANG -> sin(PI * input).toFloat()
        }
    }
}
