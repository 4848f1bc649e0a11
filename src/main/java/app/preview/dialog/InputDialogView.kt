/*
 * Content view for the type 6 input dialog: it inflates one layout as its only child and looks up
 * children through an id cache.
 */
package app.preview.dialog

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.pelroza.space.R

class InputDialogView : FrameLayout, PreviewListener, DataLoadable {
    /**
     * 弹窗 View 的缓存
     */
    val viewCache = mutableMapOf<Int, View>()

    /**
     * With a null root, the inflated root's own layout_ attributes are dropped, so it gets
     * FrameLayout's default params when added.
     */
    constructor(context: Context) : super(context) {
        addView(inflate(context, R.layout.layout_preview_input_dialog, null))
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        addView(inflate(context, R.layout.layout_preview_input_dialog, null))
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        addView(inflate(context, R.layout.layout_preview_input_dialog, null))
    }

    override fun loadData() {

    }

    override fun onStateChanged(state: Int) {

    }

    fun findCachedView(id: Int): View? {
        // Only non-null results are stored, so an id that is missing from the layout is searched
        // again on every call.
        return viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }
    }

    fun clearCache() {
        viewCache.clear()
    }
}
