/*
 * Keyboard input goes to a transparent EditText stacked over a row of TextView boxes. Every text
 * change reaches showCode through the TextWatcher, and showCode repaints all boxes from the
 * field's current text. Typing, setInputContent and clearInputContent therefore all update the
 * boxes the same way. The field's length filter caps the text at codeLength characters, which
 * matches the number of boxes.
 */
package com.valtemex.melody.weiget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.valtemex.melody.utils.DimenUtil

/**
 * The six-digit invite code input: one box per digit, filled from a hidden number field laid over
 * them. The code can also be set in one go (pasted) or cleared.
 */
class VerificationCodeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val codeLength = 6
    private val boxes = LinearLayout(context)
    private val editText = EditText(context)

    /** The code typed so far. */
    val inputContent: String
        get() = editText.text?.toString() ?: ""

    init {
        boxes.orientation = LinearLayout.HORIZONTAL
        boxes.gravity = Gravity.CENTER
        val gap = DimenUtil.dp2px(6)
        // Each box has width 0 and weight 1, so the six boxes share the row equally, with a 6dp
        // margin on each side.
        for (i in 0 until codeLength) {
            val box = TextView(context)
            box.gravity = Gravity.CENTER
            box.setTextColor(Color.BLACK)
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            val lp = LinearLayout.LayoutParams(0, DimenUtil.dp2px(48), 1f)
            lp.setMargins(gap, 0, gap, 0)
            boxes.addView(box, lp)
        }
        addView(boxes, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        // With transparent text, no background and no cursor, only the boxes show the digits. The
        // field was added after the boxes and at full size, so it lies on top of them and still
        // takes taps and focus.
        editText.background = null
        editText.setTextColor(Color.TRANSPARENT)
        editText.isCursorVisible = false
        // TYPE_CLASS_NUMBER brings up a numeric keyboard. LengthFilter drops anything past six
        // characters, so showCode never gets more characters than there are boxes.
        editText.inputType = InputType.TYPE_CLASS_NUMBER
        editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(codeLength))
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                showCode(s?.toString() ?: "")
            }
        })
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Paints the initial empty boxes, with the first box outlined as the next one to fill.
        showCode("")
    }

    fun clearInputContent() {
        editText.setText("")
    }

    /** Puts the first [length] characters of [content] into the boxes, as if typed. */
    fun setInputContent(content: String, length: Int) {
        // length is clamped to 0..6 first: setInputContent("1234567", 9) keeps "123456", and a
        // negative length gives "".
        val code = content.take(length.coerceIn(0, codeLength))
        editText.setText(code)
        // Moves the cursor to the end so further typing appends after the pasted code.
        editText.setSelection(code.length)
    }

    private fun showCode(code: String) {
        for (i in 0 until boxes.childCount) {
            val box = boxes.getChildAt(i) as TextView
            // Box i shows character i. With "12", boxes 0 and 1 show digits and box 2 gets the
            // dark outline because i equals code.length. With all six digits no index matches, so
            // every box is light.
            box.text = if (i < code.length) code[i].toString() else ""
            box.background = GradientDrawable().apply {
                cornerRadius = DimenUtil.dpToPx(6f)
                // The box the next digit goes into is outlined darker.
                setStroke(DimenUtil.dp2px(1), if (i == code.length) 0xFF333333.toInt() else 0xFFCCCCCC.toInt())
            }
        }
    }
}
