package com.valtemex.melody.utils

import android.transition.Transition
import android.transition.TransitionValues
import android.transition.VisibilityPropagation
import android.view.View
import android.view.ViewGroup
import kotlin.math.roundToLong

/**
 * Staggers a Slide from top to bottom: a view starts later the lower it sits in the scene, so the
 * page slides in as a cascade. Disappearing views go the other way round.
 */
class SlidePropagation : VisibilityPropagation() {

    private val propagationSpeed = 3f

    override fun getStartDelay(
        sceneRoot: ViewGroup,
        transition: Transition,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Long {
        if (startValues == null && endValues == null) {
            return 0
        }
        val positionValues: TransitionValues
        var directionMultiplier = 1
        if (endValues == null || getViewVisibility(startValues) == View.VISIBLE) {
            positionValues = startValues!!
            directionMultiplier = -1
        } else {
            positionValues = endValues
        }
        val viewCenterY = getViewY(positionValues)
        val location = IntArray(2)
        sceneRoot.getLocationOnScreen(location)
        val top = location[1] + Math.round(sceneRoot.translationY)
        val maxDistance = sceneRoot.height.coerceAtLeast(1)
        val distance = (viewCenterY - top).coerceIn(0, maxDistance)
        var duration = transition.duration
        if (duration < 0) {
            duration = 300
        }
        return (duration * directionMultiplier / propagationSpeed * distance / maxDistance).roundToLong()
    }
}
