/*
 * A frame that inflates layout_mood_button and switches between a text label with a start drawable
 * and a keyboard icon. After each set or show call, exactly one of the two is visible. Child views
 * come from findViewCached, so the layout must contain the ids used, or the casts fail.
 */
package com.valtemex.melody.weiget.ui.detail

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.valtemex.melody.R

class MoodBtn : FrameLayout {
    constructor(context: Context) : super(context){
        addView(FrameLayout.inflate(context,R.layout.layout_mood_button,null))
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        addView(FrameLayout.inflate(context,R.layout.layout_mood_button,null))
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        addView(FrameLayout.inflate(context,R.layout.layout_mood_button,null))
    }

    /**
     * The setter pushes the drawable to the start of the label right away. The default is only
     * applied to the view when showStateButton runs or this setter is called.
     */
    var leftDrawableRes:Int = R.mipmap.ic_add_12
        set(value) {
            field = value
            (findViewCached(R.id.tv_mood_button) as TextView).setCompoundDrawablesRelativeWithIntrinsicBounds(field, 0, 0, 0)
        }

    fun setMoodText(text:String,drawableRes:Int = 0){
        (findViewCached(R.id.tv_mood_button) as TextView).text = text
        (findViewCached(R.id.tv_mood_button) as TextView).visibility = VISIBLE
        (findViewCached(R.id.iv_mood_to_keyboard) as ImageView).visibility = GONE
        // A drawableRes of 0 clears all compound drawables but keeps leftDrawableRes unchanged, so
        // a later showStateButton brings that drawable back.
        if (drawableRes == 0) {
            (findViewCached(R.id.tv_mood_button) as TextView).setCompoundDrawables(null, null, null, null)
        } else {
            leftDrawableRes = drawableRes
        }
    }

    fun showStateButton() {
        (findViewCached(R.id.tv_mood_button) as TextView).setText(context.getString(R.string.state))
        (findViewCached(R.id.tv_mood_button) as TextView).setCompoundDrawablesRelativeWithIntrinsicBounds(leftDrawableRes, 0, 0, 0)
        (findViewCached(R.id.tv_mood_button) as TextView).visibility = VISIBLE
        (findViewCached(R.id.iv_mood_to_keyboard) as ImageView).visibility = GONE
    }

    fun showKeyboardIcon(){
        (findViewCached(R.id.tv_mood_button) as TextView).visibility = GONE
        (findViewCached(R.id.iv_mood_to_keyboard) as ImageView).visibility = VISIBLE
    }

    private val viewCache = mutableMapOf<Int,View>()
    fun clearViewCache(){
        viewCache.clear()
    }
    /**
     * Only non-null lookups are cached, and clearViewCache forces fresh lookups after the children
     * change.
     */
    fun findViewCached(viewId:Int):View?{
        var view = viewCache[viewId]
        if ( view == null) {
            view = findViewById<View?>(viewId)
            if (view != null){
                viewCache[viewId] = view
            }
        }
        return view
    }



}
