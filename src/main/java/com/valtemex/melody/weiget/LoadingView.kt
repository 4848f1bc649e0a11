/*
 * A container view that only inflates layout_loading_view into itself and adds no behavior of its
 * own.
 */
package com.valtemex.melody.weiget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.valtemex.melody.R

class LoadingView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        addView(inflate(context,R.layout.layout_loading_view,null))
    }

}
