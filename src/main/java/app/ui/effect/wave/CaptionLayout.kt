/*
 * Stacks a pulse indicator, a centered white label and a second pulse indicator in a vertical
 * column, built by setupLayout from every constructor. setText swaps the label text, records a
 * width from the text plus padding, then queues a re-measure of both indicators. findCachedView
 * memoizes findViewById lookups until clearViewCache empties the map.
 */
package app.ui.effect.wave

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.valtemex.melody.utils.DimenUtil

class CaptionLayout : LinearLayout {
    private val viewCache = LinkedHashMap<Int, View>()
    /**
     * Property initializers run after the super call and before each constructor body, so both
     * indicators exist when setupLayout adds them.
     */
    private val topIndicator = PulseIndicator(context)
    private val bottomIndicator = PulseIndicator(context)
    private var label: TextView = TextView(context)

    constructor(context: Context?) : super(context) {
        setupLayout()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        setupLayout()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        setupLayout()
    }

    private fun setupLayout() {
        orientation = VERTICAL

        // Top indicator, 20dp high
        val spacerParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            DimenUtil.dpToPx(20)
        )
        addView(topIndicator, spacerParams)


        // Label
        label = TextView(context).apply {
            textSize = 14f
            setTextColor(Color.WHITE)
            setGravity(Gravity.CENTER)
            setPadding(DimenUtil.dpToPx(10), 0, DimenUtil.dpToPx(10), 0)
        }
        addView(
            label, LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )

        // Bottom indicator, same params as the top one
        addView(bottomIndicator, spacerParams)
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    fun resetIndicators() {
        listOf(
            topIndicator,
            bottomIndicator
        ).forEach {
            it.startAnimation()
        }
    }

    fun setText(text: CharSequence) {
        label.text = text

        val textWidth = label.paint.measureText(text.toString())
        // Example: 80px of text with 20px padding each side gives 120px width, and the recorded
        // height is 0.
        val measuredWidth = (textWidth + label.paddingLeft + label.paddingRight).toInt()
        setMeasuredDimension(measuredWidth, 0)

        // 手动重新测量
        label.post {
            // measure(0, 0) passes UNSPECIFIED specs of size 0, and it runs only once the posted
            // block is dequeued.
            topIndicator.measure(0, 0)
            bottomIndicator.measure(0, 0)
        }
    }

    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        // Only hits are stored, so a missing id is looked up again on every call.
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
}
