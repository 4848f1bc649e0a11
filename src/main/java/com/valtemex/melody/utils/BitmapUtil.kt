/*
 * Derives theme colours from images and from a given colour for tinted screens. getMainColor
 * shrinks a bitmap to a quarter per side, reads its pixels and averages them into one opaque
 * colour. The other colour methods take such a colour, split it with getRGB, and return a darker,
 * lighter or shifted variant, either by moving RGB channels or by editing HSV saturation and
 * value. handleMainColor and genLinkColor pick their variant from CommonUtil.isNightMode(), and
 * the appointment helpers build a gradient and plain colours whose shades line up. No mutable
 * state is kept between calls; the remaining methods save a bitmap as JPEG and wrap nine-patch
 * bitmaps.
 */
package com.valtemex.melody.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.NinePatch
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.NinePatchDrawable
import android.util.Log

import com.valtemex.melody.MainApplication
import com.valtemex.melody.utils.extension.genColorWithAlpha
import com.valtemex.melody.utils.log.TrendLog

import androidx.annotation.ColorInt

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class BitmapUtil {

    companion object {

        private val useDarkerPlan = true

        /**
         * Returns a drawable only for a live bitmap carrying a valid nine-patch chunk; null,
         * recycled or plain bitmaps give null. The padding Rect passed in is empty.
         */
        fun getDrawableOfBitmap(context: Context, bmp: Bitmap?): NinePatchDrawable? {
            return if (bmp != null && !bmp.isRecycled) {
                val chunk = bmp.ninePatchChunk
                val isNinePatch = NinePatch.isNinePatchChunk(chunk)
                TrendLog.d("ninePatch", "is Nine Patch:$isNinePatch")
                if (isNinePatch) {
                    NinePatchDrawable(context.resources, bmp, chunk, Rect(), null)
                } else {
                    null
                }
            } else {
                null
            }
        }

        /**
         * Gives darkness in 0..1 as one minus the weighted luma of the RGB channels over 255,
         * ignoring alpha. White gives 0, black gives 1, and pure red (255,0,0) gives 1 - 0.299 =
         * 0.701.
         */
        private fun adjustJustColorDarker(color: Int): Double {
            // 色彩亮度
            return 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(
                color
            )) / 255
        }


        /**
         * 设置图片后，获取图片的主色调
         * 输出其RGB值。
         * @param bitmap
         */
        fun getMainColor(bitmap: Bitmap?): Int {
            // Null input gives 0. Any Throwable along the way also gives 0, such as the division
            // by zero getAverageColor hits on an empty array. Callers therefore cannot tell a
            // failure from a transparent black result.
            try {
                bitmap ?: return 0
                val smallBitmap = small(bitmap)
                val picturePixel = getPicturePixel(smallBitmap)
                val mainColor = getAverageColor(picturePixel)
                Log.i("TAG", "getMainColor:" + mainColor)
                return mainColor
            } catch (ignored: Throwable) {
                return 0
            }
        }

        /**
         * 保存图片
         */
        fun saveBitmap(
            bitmap: Bitmap,
            savePath: String = MainApplication.getInstance().cacheDir.absolutePath + File.separator + "cachePic"
        ): String {
            // ".jpg" is always appended. The default path therefore writes cachePic.jpg in the app
            // cache directory, and each call using it overwrites the previous file.
            val file = File("$savePath.jpg")
            try {
                if (!file.exists()) {
                    file.parentFile.mkdirs()
                    file.createNewFile()
                }
                // Written as JPEG at quality 100. Any IOException from creating or writing the
                // file makes the method return an empty string instead of a path.
                val output = FileOutputStream(file)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output)
                // 保存Bitmap
                output.flush()
                output.close()
            } catch (e: IOException) {
                e.printStackTrace()
                Log.d("BitmapUtil", "saveBitmap: 2return")
                return ""
            }
            Log.d("BitmapUtil", "saveBitmap: " + file.absolutePath)
            return file.absolutePath
        }

        /**
         * 通过主色返回一个界面的背景色
         */
        fun genBackgroundByMainColor(mainColor: Int): Int {
            val arr = getRGB(mainColor)
            val r = arr[0]
            val g = arr[1]
            val b = arr[2]

            val per = adjustJustColorDarker(mainColor)
            val finalR: Int
            val finalG: Int
            val finalB: Float
            // per is the darkness from adjustJustColorDarker. Light colours (per < 0.5) are
            // darkened by clamp(|0.5 - per|, 0.2, 0.5) * 255 per channel, floored at 0: white has
            // per 0, so 127.5 is taken off and it becomes (127,127,127). Dark colours are
            // lightened and capped at 255. There |0.5 - per| * 0.1 is at most 0.05, so the 0.2
            // floor always wins and 51 is added: black becomes (51,51,51).
            if (per < 0.5) {
                val actuallyPer = min(0.5f, max(0.2f, Math.abs(0.5 - per).toFloat())) * 255
                finalR = max(0f, r - actuallyPer).toInt()
                finalG = max(0f, g - actuallyPer).toInt()
                finalB = max(0f, b - actuallyPer)
            } else {
                val actuallyPer = min(0.5f, max(0.2f, abs(0.5 - per).toFloat() * 0.1f)) * 255
                finalR = min(255f, r + actuallyPer).toInt()
                finalG = min(255f, g + actuallyPer).toInt()
                finalB = min(255f, b + actuallyPer)
            }

            return Color.rgb(finalR, finalG, finalB.toInt())
        }

        /**
         * 将平均RGB转Int
         */
        fun getAverageColor(colors: IntArray): Int {
            // Channels are summed in Long, so the sums cannot overflow for any IntArray length.
            // The alpha of the input pixels is ignored, and dividing by colors.size throws on an
            // empty array.
            var sumR: Long = 0
            var sumG: Long = 0
            var sumB: Long = 0
            for (pixel in colors) {
                sumR += pixel and 0xff0000 shr 16
                sumG += pixel and 0x00ff00 shr 8
                sumB += pixel and 0x0000ff
            }
            // -16777216 is 0xFF000000 as a signed Int, so adding it to the packed channels sets
            // full alpha; averages of (10,20,30) yield 0xFF0A141E.
            val r = ((sumR / colors.size).toInt() and 0xff shl 16)
            val g = ((sumG / colors.size).toInt() and 0xff shl 8)
            val b = ((sumB / colors.size).toInt()) and 0xff
            // 不透明的 ARGB 值
            return r - 16777216 + g + b
        }

        /**
         * 缩小图片，方便快速取色
         */
        private fun small(bitmap: Bitmap): Bitmap {
            // Scales both sides to 25% with filtering, so a 400x400 bitmap becomes 100x100 and
            // averaging reads 1/16 of the pixels.
            val matrix = Matrix()
            matrix.postScale(0.25f, 0.25f)

            return Bitmap.createBitmap(
                bitmap,
                0,
                0,
                bitmap.width,
                bitmap.height,
                matrix,
                true
            )
        }

        /**
         * 取出图片像素，返回数组
         */
        fun getPicturePixel(bitmap: Bitmap): IntArray {
            // Copies the whole bitmap row by row, with stride equal to width, into one array of
            // width * height packed ARGB ints.
            val width = bitmap.width
            val height = bitmap.height
            val pixels = IntArray(width * height)
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height)

            return pixels
        }

        /**
         * 处理主题色
         * 根据是否是夜间模式来判断
         */
        fun handleMainColor(mainColor: Int): Int {
            // Night mode caps brightness through darkMainColor; otherwise lightMainColor is used.
            // A positive mainColor, whose alpha byte is at most 0x7F, is first rebuilt as opaque
            // through Color.rgb. Zero and negative values pass unchanged.
            Log.i("TAG", "CommonUtil.isNightMode() = " + CommonUtil.isNightMode())
            return if (CommonUtil.isNightMode()) {
                darkMainColor(mainColor)
            } else {
                lightMainColor(if (mainColor > 0) {
                    val arr = getRGB(mainColor)
                    Color.rgb(arr[0], arr[1], arr[2])
                } else {
                    mainColor
                })
            }
        }

        /**
         * 颜色变的深一点
         *
         */
        fun deepenMainColor(mainColor: Int): Int {
            // Scales red, green and blue by 0.99, 0.78 and 0.90, so green drops most:
            // (200,200,200) becomes (198,156,180).
            val arr = getRGB(mainColor)

            return Color.rgb(
                ((arr[0].toFloat() * 0.99f).toInt()),
                ((arr[1].toFloat() * 0.78f).toInt()),
                ((arr[2].toFloat() * 0.90f)).toInt()
            )
        }

        /**
         * 按各通道的比例调整主题色，失败时返回0
         * @param mainColor 颜色
         * @param redPer 红色比例
         * @param greenPer 绿色比例
         * @param bluePer 蓝色比例
         */
        fun deepenMainColor(mainColor: Int, redPer: Float, greenPer: Float, bluePer: Float): Int {
            // Same scaling with caller-chosen factors; any exception while building the colour
            // yields 0.
            val arr = getRGB(mainColor)

            return kotlin.runCatching {
                Color.rgb(
                    (arr[0].toFloat() * redPer).toInt(),
                    (arr[1].toFloat() * greenPer).toInt(),
                    (arr[2].toFloat() * bluePer).toInt()
                )
            }.getOrElse { 0 }
        }

        fun deepenMainColorDarker(mainColor: Int): Int {
            val arr = getRGB(mainColor)
            val r = arr[0]
            val g = arr[1]
            val b = arr[2]
            // Subtracts the same amount from every channel so the smallest ends at 25, keeping the
            // gaps between channels: (200,150,100) has offset 75 and becomes (125,75,25). A colour
            // whose smallest channel is already below 25 is returned unchanged.
            val offset: Int = min(min(r, g), b) - 25
            return if (offset < 0) {
                mainColor
            } else Color.rgb(
                (r - offset) and 0xff,
                (g - offset) and 0xff,
                (b - offset) and 0xff)
        }

        fun deepenMainColorNoWhite(mainColor: Int): Int {
            val arr = getRGB(mainColor)
            // Starts with the deepenMainColor scaling. While red or blue stays above 200, it takes
            // 20 off each channel (a channel that would reach 0 or below becomes 20) and scales
            // again; green does not affect the loop. Each pass lowers red and blue, so the loop
            // ends. White (255,255,255) takes three passes and ends as (186,57,118).
            var r = arr[0].toFloat() * 0.99f
            var g = arr[1].toFloat() * 0.78f
            var b = arr[2].toFloat() * 0.90f

            // TODO 如果数值接近255需要降低个阈值
            while (r > 200f || b > 200f) {
                val red = when {
                    r - 20 > 0 -> r - 20
                    else -> 20f
                }

                val green = when {
                    g - 20 > 0 -> g - 20
                    else -> 20f
                }

                val blue = when {
                    b - 20 > 0 -> b - 20
                    else -> 20f
                }

                r = red * 0.99f
                g = green * 0.78f
                b = blue * 0.90f
            }
            Log.i("TAG", "deepenMainColorNoWhite: r=$r,g=$g,b=$b")
            return Color.rgb(r.toInt(), g.toInt(), b.toInt())
        }

        fun deepenMainColorDarkerHalf(mainColor: Int): Int {
            val arr = getRGB(mainColor)
            val r = arr[0]
            val g = arr[1]
            val b = arr[2]
            // Like deepenMainColorDarker, but the smallest channel ends at 51: (200,150,100) has
            // offset 49 and becomes (151,101,51).
            val offset: Int = min(min(r, g), b) - 51
            return if (offset < 0) {
                mainColor
            } else Color.rgb(
                (r - offset) and 0xff,
                (g - offset) and 0xff,
                (b - offset) and 0xff)
        }

        /**
         * 主色调明度过高时降低一点，饱和度不变。
         * @param mainColor 颜色
         */
        fun lightMainColor(mainColor: Int): Int {
            val arr = getRGB(mainColor)

            val hsv = FloatArray(3) // 分别代表色调、饱和度、明度
            Color.RGBToHSV(arr[0], arr[1], arr[2], hsv)
            Log.i("TAG", "mainColor $mainColor to HSV ${hsv[0]}:${hsv[1]}:${hsv[2]}")

            // Only a value above 0.85 is lowered, by 0.15, so white ends near (217,217,217) and
            // other colours keep their value. HSVToColor returns an opaque colour, so input alpha
            // is dropped either way.
            if (hsv[2] > 0.85f) {
                hsv[2] = hsv[2] - 0.15f
            }

            val lightertMainColor = Color.HSVToColor(hsv)

            // 比对一下前后的RGB颜色变化
            val lightRGB = getRGB(lightertMainColor)
            Log.i(
                "TAG",
                "origin mainColor = ${arr[0]}:${arr[1]}:${arr[2]},lighten mainColor ${lightRGB[0]}:${lightRGB[1]}:${lightRGB[2]}"
            )
            return lightertMainColor
        }

        /**
         * 主色调黑化色调，饱和度不变。
         * 最高明度为0.25f
         * @param mainColor 颜色
         */
        fun darkMainColor(mainColor: Int): Int {
            val arr = getRGB(mainColor)

            // 降低明度
            val hsv = FloatArray(3) // 分别代表色调、饱和度、明度
            Color.RGBToHSV(arr[0], arr[1], arr[2], hsv)
            Log.i("TAG", "mainColor $mainColor to HSV ${hsv[0]}:${hsv[1]}:${hsv[2]}")

            // Value is clamped to 0.25, so no channel of the result exceeds about 64. Hue and
            // saturation are kept, and darker colours pass with their value unchanged.
            if (hsv[2] > 0.25f) {
                hsv[2] = 0.25f
            }

            val darkerMainColor = Color.HSVToColor(hsv)

            // 比对一下前后的RGB颜色变化
            val darkRGB = getRGB(darkerMainColor)
            Log.i(
                "TAG",
                "origin mainColor = ${arr[0]}:${arr[1]}:${arr[2]},darken mainColor ${darkRGB[0]}:${darkRGB[1]}:${darkRGB[2]}"
            )
            return darkerMainColor
        }

        // 获取主色的渐变效果
        fun genDetailGradientColor(mainColor: Int): GradientDrawable {
            // Eight evenly spaced stops run top to bottom: the two genColorWithAlpha variants
            // (0.4f, 0.5f) take only the top part, and the other six stops are plain mainColor.
            val colors = intArrayOf(
                mainColor.genColorWithAlpha(0.4f),
                mainColor.genColorWithAlpha(0.5f),
                mainColor,
                mainColor,
                mainColor,
                mainColor,
                mainColor,
                mainColor
            )

            return GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors)
        }

        /**
         * Only delegates, so both names return identical drawables for the same input.
         */
        fun genAppointmentGradientColor(mainColor: Int): GradientDrawable {
            return genAppointmentGradientColorDarker(mainColor)
        }


        fun genAppointmentGradientColorDarker(mainColor: Int): GradientDrawable {
            val arr = getRGB(mainColor)
            val r = arr[0]
            val g = arr[1]
            val b = arr[2]

            val colors = arrayListOf(
                mainColor.genColorWithAlpha(0.4f),
                mainColor.genColorWithAlpha(0.5f)
            )

            // each is a quarter, truncated, of how far the smallest channel sits above 25; an
            // offset of 0 or less gives 0, making all five solid stops equal mainColor. For
            // (200,150,100), offset 75 gives each 18, so the stops step from (200,150,100) down to
            // (128,78,28). That makes seven stops in total, with the two genColorWithAlpha ones on
            // top.
            val offset: Int = min(min(r, g), b) - 25
            val each = when {
                offset > 0 -> {
                    offset / 4
                }
                else -> {
                    0
                }
            }

            for (i in 0..4) {

                colors.add(
                    Color.rgb(
                        (r - each * i) and 0xff,
                        (g - each * i) and 0xff,
                        (b - each * i) and 0xff
                    )
                )
            }

            return GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                colors.toIntArray()
            )
        }

        fun genAppointmentListColor(mainColor: Int): Int {
            val arr = getRGB(mainColor)
            val r = arr[0]
            val g = arr[1]
            val b = arr[2]

            // Matches the last gradient stop (i = 4) of genAppointmentGradientColorDarker. Because
            // each is truncated, this colour can be up to 3 per channel lighter than
            // deepenMainColorDarker: (200,150,100) gives (128,78,28) here versus (125,75,25).
            val offset: Int = min(min(r, g), b) - 25
            val each = when {
                offset > 0 -> {
                    offset / 4
                }
                else -> {
                    0
                }
            }
            return Color.rgb(
                (r - each * 4) and 0xff,
                (g - each * 4) and 0xff,
                (b - each * 4) and 0xff
            )
        }

        /**
         * Button and status bar both use deepenMainColorDarker, so they always match each other.
         */
        fun genAppointmentBtnColor(mainColor: Int): Int {
            return deepenMainColorDarker(mainColor)
        }

        fun genAppointmentStatusBarColor(mainColor: Int): Int {
            return deepenMainColorDarker(mainColor)
        }

        /**
         * Same darkness formula as adjustJustColorDarker; true when luma exceeds half of 255. Grey
         * (128,128,128) counts as light, while (127,127,127) does not.
         */
        fun isLightColor(color: Int): Boolean {
            // 色彩亮度
            val per =  1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255
            return per < 0.5
        }

        /**
         * 把颜色分成RGB三个值
         */
        fun getRGB(@ColorInt rgbColor: Int): IntArray {
            // 先移动16位，再与运算取出R
            val red = 0x00ff0000 and rgbColor shr 16
            // 先移动8位，再与运算取出G
            val green = 0x0000ff00 and rgbColor shr 8
            // 直接与运算B
            val blue = 0x000000ff and rgbColor
            // Each mask is applied before its shift, so the results stay within 0..255 even for
            // negative, high-alpha ints. Every call also logs the three channels.
            Log.i("TAG", "red:" + red + " , green:" + green + " , blue:" + blue)
            return intArrayOf(red, green, blue)
        }

        fun genLinkColor(mainColor: Int): Int {
            val arr = getRGB(mainColor)

            // 增加色素值
            val hsv = FloatArray(3) // 分别代表色调、饱和度、明度
            Color.RGBToHSV(arr[0], arr[1], arr[2], hsv)
            Log.i("TAG", "mainColor $mainColor to HSV ${hsv[0]}:${hsv[1]}:${hsv[2]}")

            // Saturation is always forced to 1. Night mode fixes value at 0.15, giving a very
            // dark, fully saturated hue. Day mode lowers value by 0.1 only when it is above 0.1.
            if (CommonUtil.isNightMode()) {
                hsv[1] = 1f
                hsv[2] = 0.15f
            } else {
                hsv[1] = 1f
                if (hsv[2] > 0.1f) {
                    hsv[2] = hsv[2] - 0.1f
                }
            }

            return Color.HSVToColor(hsv)
        }
    }
}
