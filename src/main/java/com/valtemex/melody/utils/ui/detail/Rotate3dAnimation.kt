package com.valtemex.melody.utils.ui.detail

import android.content.Context
import android.content.res.Resources
import android.graphics.Camera
import android.view.animation.Animation
import android.view.animation.Transformation

/**
 * Turns a view about its Y axis from fromDegrees to toDegrees around (centerX, centerY), moving it
 * depthZ along Z (towards the viewer when reverse is false). The camera's perspective is scaled by
 * the screen density so the turn looks the same on every screen.
 */
class Rotate3dAnimation(
    context: Context?,
    private val fromDegrees: Float,
    private val toDegrees: Float,
    centerX: Number,
    centerY: Number,
    depthZ: Number,
    private val reverse: Boolean
) : Animation() {

    private val centerX = centerX.toFloat()
    private val centerY = centerY.toFloat()
    private val depthZ = depthZ.toFloat()
    private val scale = (context?.resources ?: Resources.getSystem()).displayMetrics.density
    private var camera: Camera? = null

    override fun initialize(width: Int, height: Int, parentWidth: Int, parentHeight: Int) {
        super.initialize(width, height, parentWidth, parentHeight)
        camera = Camera()
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        val camera = camera ?: return
        val degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime
        val matrix = t.matrix
        camera.save()
        if (reverse) {
            camera.translate(0f, 0f, depthZ * interpolatedTime)
        } else {
            camera.translate(0f, 0f, depthZ * (1f - interpolatedTime))
        }
        camera.rotateY(degrees)
        camera.getMatrix(matrix)
        camera.restore()
        val values = FloatArray(9)
        matrix.getValues(values)
        values[6] = values[6] / scale
        values[7] = values[7] / scale
        matrix.setValues(values)
        matrix.preTranslate(-centerX, -centerY)
        matrix.postTranslate(centerX, centerY)
    }
}
