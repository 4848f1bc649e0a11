/*
 * Wraps the seek-bar layout in a frame and offers lookup of its children by id through a cache.
 */
package app.ui.seekbar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.pelroza.space.R

class SeekBarView : FrameLayout {

    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Property initializers and init blocks run in declaration order, so the layout is inflated
     * before init adds it.
     */
    private val seekBarLayout: View = FrameLayout.inflate(context, R.layout.layout_seek_bar, null)

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    init {
        addView(seekBarLayout)
    }

    fun clearCache() {
        viewCache.clear()
    }

    /**
     * Caches only views that were found; clearCache forces fresh searches.
     */
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
}
