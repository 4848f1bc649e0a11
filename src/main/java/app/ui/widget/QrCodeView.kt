package app.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.valtemex.melody.utils.DimenUtil

/**
 * The footer of a shared space picture: the space's QR code and a line asking to scan it.
 */
class QrCodeView(context: Context) : LinearLayout(context) {

    private val qrImage = ImageView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        setBackgroundColor(Color.WHITE)
        setPadding(0, DimenUtil.dp2px(20), 0, DimenUtil.dp2px(24))
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        val size = DimenUtil.dp2px(96)
        addView(qrImage, LayoutParams(size, size))
        addView(TextView(context).apply {
            text = "长按或扫码进入空间"
            textSize = 12f
            setTextColor(Color.parseColor("#8F92A1"))
            setPadding(0, DimenUtil.dp2px(8), 0, 0)
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setQrCode(bitmap: Bitmap?) {
        qrImage.setImageBitmap(bitmap)
    }
}
