/*
 * Turns views into bitmaps and writes bitmaps or existing image files into the shared gallery
 * through MediaStore. The capture methods draw a view, or a ScrollView's full content, into a new
 * Bitmap, which the saveToGallery variants compress as PNG into a MediaStore row. On Android Q and
 * later they insert a row and stream into it; below Q, saveToGallery does the same, while the
 * others use MediaStore.Images.Media.insertImage. All members sit on the companion, so no state is
 * kept between calls.
 */
package app.share.image

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.ScrollView
import com.valtemex.melody.utils.FileUtil
import java.io.File
import java.io.FileNotFoundException

/**
 * 图片保存类
 *
 */
@Suppress("DEPRECATION")
class ImageSaver {
    companion object {
        /**
         * The prefix followed by the current time in milliseconds becomes each saved image's
         * display name.
         */
        val namePrefix = "with_"
        val pngMimeType = "image/png"

        @JvmStatic
        fun captureScrollView(scrollView: ScrollView): Bitmap {
            // A ScrollView allows only one direct child, so contentHeight ends as that child's full content
            // height, which can exceed the visible height.
            var contentHeight = 0
            // A ScrollView with no child, or one not yet laid out, gives a width or height of 0,
            // and Bitmap.createBitmap then throws.
            val bitmap: Bitmap
            //拿到ScrollView这个容器内的所有View的集合.
            for (i in 0 until scrollView.childCount) {
                //取子View的高度
                contentHeight = scrollView.getChildAt(i).height
                // An opaque white background stops transparent areas from turning black in the
                // RGB_565 bitmap, which has no alpha channel. The background stays on the child
                // after the capture.
                scrollView.getChildAt(i)
                    .setBackgroundColor(Color.parseColor("#ffffff"))
            }
            //以ScrollView的宽高创建bitmap
            bitmap =
                Bitmap.createBitmap(scrollView.width, contentHeight, Bitmap.Config.RGB_565)
            //初始化画布
            val canvas = Canvas(bitmap)
            //开始将ScrollView的View绘制到画布上.
            scrollView.draw(canvas)
            //最后返回
            return bitmap
        }

        @JvmStatic
        fun captureView(view: View): Bitmap? {
            //启用DrawingCache并创建位图
            view.isDrawingCacheEnabled = true
            view.buildDrawingCache()

            //设置自定义View 大小
            view.measure(View.MeasureSpec.makeMeasureSpec(view.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.height, View.MeasureSpec.EXACTLY))

            // Measures the view exactly at its current width and height and lays it out from its x
            // and y. measuredWidth and measuredHeight then bound the crop taken from the drawing
            // cache.
            view.layout(view.x.toInt(), view.y.toInt(), view.x.toInt() + view.measuredWidth,
                view.y.toInt() + view.measuredHeight)
            //创建位图
            val bitmap = Bitmap.createBitmap(view.drawingCache,
                0, 0, view.measuredWidth, view.measuredHeight)
            view.isDrawingCacheEnabled = false // clear drawing cache
            view.destroyDrawingCache()

            return bitmap
        }

        @JvmStatic
        @Throws(FileNotFoundException::class)
        fun saveToGallery(context: Context, bitmap: Bitmap): Boolean {
            // 配置参数
            val fileName = namePrefix + System.currentTimeMillis()
            val mimeType = pngMimeType
            // Relative to shared storage, so on Q and later the file lands under DCIM/Camera.
            // Below Q no RELATIVE_PATH is set, so MediaStore's default location applies.
            val path = Environment.DIRECTORY_DCIM + "/Camera"
            val quality = 100
            // 设置文件参数到ContentValues中
            val values = ContentValues()
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
            values.put(MediaStore.Images.Media.MIME_TYPE, mimeType)
            // 兼容Android Q和以下版本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // RELATIVE_PATH是针对Android Q新加的
                values.put(MediaStore.Images.Media.RELATIVE_PATH, path)
                // IS_PENDING hides the new row from other apps until the write finishes. The
                // update after compress clears it.
                values.put(MediaStore.Images.Media.IS_PENDING, true)
            }
            // 设置文件到MediaStore中
            val uri =
                context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                    ?: return false
            // 保存图片
            context.contentResolver.openOutputStream(uri).use { outputStream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, quality, outputStream ?: return false)
            }
            // 兼容Android Q和以下版本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.IS_PENDING, false)
                // 写入完成,取消pending状态
                context.contentResolver.update(uri, values, null, null)
            }
            // Returns true once a row and stream were obtained and compress ran, whatever compress
            // itself returned.
            return true
        }

        @JvmStatic
        fun saveToGalleryLegacy(context: Context, bitmap: Bitmap): Boolean {
            // 兼容Android Q和以下版本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Unlike saveToGallery, this row carries no display name, MIME type, path or
                // pending flag.
                val values = ContentValues()
                val uri =
                    context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        values)
                        ?: return false
                context.contentResolver.openOutputStream(uri).use { outputStream ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream ?: return false)
                    outputStream.close()
                }
                return true
            } else {
                // Below Q, insertImage stores the bitmap with the fixed title and description
                // shown.
                MediaStore.Images.Media.insertImage(context.contentResolver,
                    bitmap,
                    "title",
                    "desc")
            }
            return true
        }


        @JvmStatic
        @Throws(FileNotFoundException::class)
        fun saveToGalleryUri(context: Context, bitmap: Bitmap): Uri? {
            // 兼容Android Q和以下版本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues()
                val uri =
                    context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        values)
                        ?: return null
                context.contentResolver.openOutputStream(uri).use { outputStream ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream ?: return null)
                }
                return uri
            } else {
                // The URI string from insertImage is parsed; a null string gives a null return.
                return MediaStore.Images.Media.insertImage(context.contentResolver,
                    bitmap,
                    "title",
                    "desc")?.let { Uri.parse(it) }
            }
        }

        @JvmStatic
        fun saveFileToGallery(context: Context, path: String): Boolean {
            val file = File(path)
            Log.i("TAG", "file image = ${file.name}")

            // A missing file returns false before any MediaStore row is created.
            if (!file.exists()) {
                return false
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    ContentValues().apply {
                        var fileExt = FileUtil.getFileExt(path)

                        // A missing extension falls back to jpeg, and jpg maps to image/jpeg.
                        // Other extensions are used as given: png gives image/png.
                        if (fileExt.isNullOrEmpty()) fileExt = "jpeg"
                        val mimeType = if (fileExt == "jpg") "image/jpeg" else "image/$fileExt"
                        put(MediaStore.Images.Media.MIME_TYPE, mimeType)
                    })
                     ?: return false

                // Copies the file's bytes unchanged, with no decode or recompression. readBytes
                // loads the whole file into memory first.
                context.contentResolver.openOutputStream(uri).use {
                    (it ?: return false).write(file.readBytes())
                }
            } else {
                // Below Q, insertImage reads the file at path and stores it with the file name as
                // its title.
                MediaStore.Images.Media.insertImage(context.contentResolver,
                    path,
                    file.name,
                    "desc")

            }

            return true
        }


    }
}
