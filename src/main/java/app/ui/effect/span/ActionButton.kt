/*
 * A frame layout that inflates an icon-and-label layout, fills it from XML attributes at
 * construction, and lets the src and text properties replace the icon and label later. Child
 * lookups go through a per-instance id cache, so entries for replaced children stay stale until
 * clearCache is called.
 */
package app.ui.effect.span

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.valtemex.melody.R
import com.valtemex.melody.R.id as ViewIds

/**
 * 动作响应按钮
 */
class ActionButton : FrameLayout {
    //按钮图标
    var src: Int = 0
        set(value) {
            field = value
            // Needs the layout added by the constructors.
            findCachedView<ImageView>(ViewIds.iv_btn)!!.setImageResource(value)
        }

    var text: String? = null
        set(value) {
            field = value
            findCachedView<TextView>(ViewIds.tv_btn)!!.text = value
        }

    private val cache = mutableMapOf<Int, View?>()

    private var icon: Drawable? = null
    private var label: String? = null

    /**
     * 清除缓存的View
     */
    fun clearCache() {
        cache.clear()
    }

    /**
     * 根据id寻找view
     */
    fun <T : View> findCachedView(id: Int): T? {
        // Returns the cached view when its cast to T succeeds; otherwise it searches the hierarchy
        // and caches only non-null results, so a missing id is searched again on every call.
        return cache[id] as? T ?: this.findViewById<T?>(id)?.also {
            cache[id] = it
        }
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ActionBtn)
        // Attributes are read by their position in the ActionBtn styleable array; either may be
        // absent, which leaves the icon or label null.
        this.icon = typedArray.getDrawable(0)
        this.label = typedArray.getText(1)?.toString()
        // Recycled before inflating, since icon and label have already been copied out.
        typedArray.recycle()
        val contentView = View.inflate(context, com.pelroza.space.R.layout.layout_action_btn, null)
        addView(contentView)
        contentView.apply {
            findViewById<ImageView>(ViewIds.iv_btn).setImageDrawable(icon)
            findViewById<TextView>(ViewIds.tv_btn).text = label
        }
    }
}
