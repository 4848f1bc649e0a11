/*
 * Holds the position, size, rotation, drift and travel direction of one animated flake image, and
 * creates flakes with randomized values. createSnowFlake places a flake on a random edge of a mask
 * rectangle centered on the screen and derives its direction as the clockwise angle from straight
 * up around the screen center. createSnowFlakeAt places a flake at the screen center, shifted
 * vertically, with a random direction. Both pick the size first because the placement and drift
 * depend on it.
 */
package app.widget.snow

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.util.Log
import com.valtemex.melody.utils.DisplayUtil
import kotlin.math.abs
import kotlin.math.atan
import kotlin.random.Random

class SnowFlake {
    var tilt = 0f
    var spin = 0f
    var x = 0f
    var y = 0f
    var  drift  = 0f
    var  width = 0
    var height = 0
    /**
     * Degrees in 0..359, measured clockwise from straight up around the screen center.
     */
    var direction = 0 //表示落花圈的角度（方向）
    var bitmap: Bitmap? = null
    var matrix: Matrix? = null
    var isVisible = false
    var screenWidth = 0
    var screenHeight = 0

    companion object {
        fun createSnowFlake(
            snowBitmap: Bitmap,
            screenWidth: Int,
            screenHeight: Int,
            minWidth: Int,
            maxWidth: Int,
            rect: Rect,
            drfit: Int
        ): SnowFlake {
            val snowFlake = SnowFlake()
            snowFlake.matrix = Matrix()
            snowFlake.screenWidth = screenWidth
            snowFlake.screenHeight = screenHeight
            // A zero bound falls back to 3 or 18 dp.
            val min = if (minWidth == 0) 3 else minWidth
            val max = if (maxWidth == 0) 18 else maxWidth
            // Width falls in [dp2px(min), dp2px(min) + dp2px(max)) pixels, so max is added on top
            // of min rather than acting as a ceiling.
            snowFlake.width = (DisplayUtil.dp2px(min) + Math.random().toFloat() * DisplayUtil.dp2px(max)).toInt()
            // Height keeps the bitmap's aspect ratio; a 20 by 10 bitmap with width 30 gives height
            // 15.
            snowFlake.height = (snowFlake.width * (snowBitmap.height.toFloat() / snowBitmap.width)).toInt()
            // Must follow the size assignment because the edge offsets use the flake's width and
            // height.
            positionOnEdge(rect, snowFlake, screenWidth, screenHeight)
            // The multiplier is 1 to 4, so a 30 px flake with drfit 10 gets drift 40, 70, 100 or
            // 130.
            snowFlake.drift = (drfit + snowFlake.width * kotlin.random.Random.nextInt(1, 5)).toFloat()
            // Tilt lies in [-90, 90) degrees and spin in [-45, 45).
            snowFlake.tilt = Math.random().toFloat() * 180 - 90
            snowFlake.spin = Math.random().toFloat() * 90 - 45

            // Each branch uses the arctangent of the two center offsets within one quadrant and
            // adds 0, 90, 180 or 270: on a 1080 by 1920 screen, x 810 and y 480 give atan(270 /
            // 480) ≈ 29°. A point exactly on either center line matches no branch and keeps
            // direction 0.
            if (snowFlake.x > (screenWidth / 2) && snowFlake.y < (screenHeight / 2)) {
                snowFlake.direction =
                    Math.toDegrees(atan(abs((snowFlake.x - screenWidth / 2) / (screenHeight / 2 - snowFlake.y)).toDouble()))
                        .toInt()
            } else if (snowFlake.x > (screenWidth / 2) && snowFlake.y > (screenHeight / 2)) {
                snowFlake.direction = 90 +
                        Math.toDegrees(atan(((snowFlake.y - screenHeight / 2) / (snowFlake.x - screenWidth / 2)).toDouble()))
                            .toInt()
            } else if (snowFlake.x < (screenWidth / 2) && snowFlake.y > (screenHeight / 2)) {
                snowFlake.direction = 180 +
                        Math.toDegrees(atan(((screenWidth / 2 - snowFlake.x) / (snowFlake.y - screenHeight / 2)).toDouble()))
                            .toInt()
            } else if (snowFlake.x < (screenWidth / 2) && snowFlake.y < (screenHeight / 2)) {
                snowFlake.direction = 270 +
                        Math.toDegrees(atan(((screenHeight / 2 - snowFlake.y) / (screenWidth / 2 - snowFlake.x)).toDouble()))
                            .toInt()
            }
            Log.i(
                "direction",
                "direction = " + snowFlake.direction + " , x = " + (snowFlake.x - screenWidth / 2) + ",y = " + (snowFlake.y - screenHeight / 2)
            )
            snowFlake.bitmap = snowBitmap
            return snowFlake
        }

        /**
         * 随机选取遮罩矩形的一条边，作为雪花的起始位置
         */
        private fun positionOnEdge(
            maskRect: Rect,
            snowFlake: SnowFlake,
            maxScreenWidth: Int,
            maxScreenHeight: Int
        ) {
            // The side is 1 to 4: top, right, bottom, left. The rectangle is recentered on the
            // screen by treating centerX and centerY as half its size, which holds when its left
            // and top are 0; each start point is inset by one flake width or height.
            val side: Int = Random.nextInt(1, 5)
            when (side) {
                1 -> {
                    snowFlake.x = maxScreenWidth / 2f - maskRect.centerX() + maskRect.width() * Random.nextFloat()
                    snowFlake.y = maxScreenHeight / 2f - maskRect.centerY() + snowFlake.height
                }

                2 -> {
                    snowFlake.x = maxScreenWidth / 2f + maskRect.centerX() - snowFlake.width
                    snowFlake.y = maxScreenHeight / 2f - maskRect.centerY() + maskRect.height() * Random.nextFloat()
                }

                3 -> {
                    snowFlake.x = maxScreenWidth / 2f - maskRect.centerX() + maskRect.width() * Random.nextFloat()
                    snowFlake.y = maxScreenHeight / 2f + maskRect.centerY() - snowFlake.height
                }

                4 -> {
                    snowFlake.x = maxScreenWidth / 2f - maskRect.centerX() + snowFlake.width
                    snowFlake.y = maxScreenHeight / 2f - maskRect.centerY() + maskRect.height() * Random.nextFloat()
                }
            }
        }

        fun createSnowFlakeAt(
            snowBitmap: Bitmap,
            screenWidth: Int,
            screenHeight: Int,
            minWidth: Int,
            maxWidth: Int,
            offsetX: Int,
            drfit: Int
        ): SnowFlake {
            val snowFlake = SnowFlake()
            snowFlake.matrix = Matrix()
            snowFlake.screenWidth = screenWidth
            snowFlake.screenHeight = screenHeight
            val min = if (minWidth == 0) 3 else minWidth
            val max = if (maxWidth == 0) 18 else maxWidth
            snowFlake.width = (DisplayUtil.dp2px(min) + Math.random().toFloat() * DisplayUtil.dp2px(max)).toInt()
            snowFlake.height = (snowFlake.width * (snowBitmap.height.toFloat() / snowBitmap.width)).toInt()
            // Centers the flake horizontally; offsetX shifts it vertically from the screen center.
            snowFlake.x = screenWidth / 2f - snowFlake.width / 2f
            snowFlake.y = screenHeight / 2f - snowFlake.height / 2f + offsetX
            snowFlake.drift = (drfit + snowFlake.width * kotlin.random.Random.nextInt(1, 5)).toFloat()
            snowFlake.tilt = Math.random().toFloat() * 180 - 90
            snowFlake.spin = Math.random().toFloat() * 90 - 45
            // Direction is uniform over 0 to 359 rather than derived from the position.
            snowFlake.direction = kotlin.random.Random.nextInt(0, 360)
            snowFlake.bitmap = snowBitmap
            return snowFlake
        }
    }
}
