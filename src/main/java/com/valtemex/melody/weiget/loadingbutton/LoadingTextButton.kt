/*
 * Wraps an inflated layout that holds a text view and a Lottie animation view, and switches
 * between them. showLoading hides the text and shows the animation, showText does the reverse, and
 * both keep the loading flag in step with what is visible. Text, color and size come from XML
 * attributes or from the public m-fields, and are copied onto the text view each time the view is
 * attached to a window.
 */
package com.valtemex.melody.weiget.loadingbutton

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.valtemex.melody.R
import com.valtemex.melody.utils.DimenUtil

class LoadingTextButton : FrameLayout {
    /**
     * This constructor reads no attributes, so the initializer defaults apply: 14dp, white and
     * empty text.
     */
    constructor(context: Context) : super(context) {
        addView(inflate(context, R.layout.layout_loading_text_button, null))
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        addView(inflate(context, R.layout.layout_loading_text_button, null))

        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.LoadingTextButton
        )
        // Attributes are read by index within the LoadingTextButton styleable: 2 is the size, 1
        // the color and 0 the text. Property initializers run before this body, so these values
        // replace the defaults.
        mTextSize = typedArray.getDimension(2, DimenUtil.dpToPx(14f))
        mTextColor = typedArray.getColor(1, Color.WHITE)
        mText = typedArray.getString(0)
        typedArray.recycle()
    }

    var loading: Boolean = false
    var mTextSize = DimenUtil.dpToPx(14f)
    var mTextColor: Int = Color.WHITE
    var mText: String? = ""

    fun showText() {
        findViewById<TextView>(R.id.tv_text).visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.lav_loading).visibility = View.GONE
        loading = false
    }

    fun showLoading() {
        findViewById<TextView>(R.id.tv_text).visibility = View.GONE
        findViewById<LottieAnimationView>(R.id.lav_loading).visibility = View.VISIBLE
        loading = true
    }

    val textView: TextView get() = findViewById(R.id.tv_text)

    /**
     * The m-fields reach the text view only here, on every attach. Assigning them later shows
     * nothing until the next attach, and that attach also overwrites whatever setText wrote.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        findViewById<TextView>(R.id.tv_text).setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize)
        findViewById<TextView>(R.id.tv_text).setTextColor(mTextColor)
        findViewById<TextView>(R.id.tv_text).text = mText
    }

    fun setText(str: CharSequence) {
        findViewById<TextView>(R.id.tv_text).text = str
    }
}
