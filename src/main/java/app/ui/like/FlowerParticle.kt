/*
 * Holds one flower's random timing, end offset, scale, rotation and bitmap, and applyTransform
 * turns the rotation and scale into the Matrix used when drawing it.
 */
package app.ui.like

import android.graphics.Bitmap
import android.graphics.Matrix

class FlowerParticle {
    var spacing = 0f // 上一颗❤和下一个❤之间的时间间隔
    var offsetX // 横向× - 整体偏移
            = 0f
    var scale = 0f
    var bitmap: Bitmap? = null
    var colorIndex = -1
    var rotation = 0f
    var matrix: Matrix? = null
    fun applyTransform() { // 通过传入的参数构建最后使用的Matrix
        val matrix = Matrix()
        // Rotation is applied before scaling, both about the origin, so applyTransform must run
        // after rotation and scale are set.
        matrix.postRotate(rotation)
        matrix.postScale(scale, scale)
        this.matrix = matrix
    }
}
