package app.ui.widget.base

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Base of the pressable shadow buttons (ShadowButton3D): a frame around the button's content (a
 * ShadowFrameLayout with id sfl) that takes the whole touch gesture, so a subclass animating the
 * press sees the move and release after the down.
 */
open class ShadowButtonLayout : FrameLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        isClickable = true
        // Children drawn tilted or scaled may reach past the frame.
        clipChildren = false
    }
}
