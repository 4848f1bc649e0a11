package app.space.tagdel

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.valtemex.melody.utils.DimenUtil

/**
 * A post's tag as a small rounded chip reading "#tag". The post lists put one chip per tag into their
 * tag row and give each its own click listener. The lists stand on the space's dark colours (their rows'
 * texts are white): the chip is a shade darker than what is behind it, its text white.
 */
class TagChipView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        gravity = Gravity.CENTER
        maxLines = 1
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        setTextColor(Color.parseColor("#CCFFFFFF"))
        setPadding(DimenUtil.dp2px(8), DimenUtil.dp2px(3), DimenUtil.dp2px(8), DimenUtil.dp2px(3))
        background = GradientDrawable().apply {
            cornerRadius = DimenUtil.dpToPx(4f)
            setColor(Color.parseColor("#4D000000"))
        }
    }

    fun setTagName(name: String) {
        text = "#$name"
    }
}
