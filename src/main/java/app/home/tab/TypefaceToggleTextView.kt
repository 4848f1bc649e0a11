package app.home.tab

import android.content.Context
import android.graphics.Typeface
import android.view.View
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class TypefaceToggleTextView : ColorTransitionPagerTitleView {
    constructor(context: Context?) : super(context);

    override fun onDeselected(index: Int, count: Int) {
        super.onDeselected(index, count)
        // Normal weight here and bold in onSelected. Only the typeface changes, so the text size stays the
        // same.
        typeface = Typeface.defaultFromStyle(Typeface.NORMAL);


    }

    override fun onSelected(index: Int, count: Int) {
        super.onSelected(index, count)
        // Bold weight; together with onDeselected, the label toggles between the two styles.
        typeface = Typeface.defaultFromStyle(Typeface.BOLD);
    }

    @JvmField
    var viewCache = mutableMapOf<Int, View>()

    fun clearViewCache() {
        viewCache.clear()
    }

    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id);
            view?.also { viewCache[id] = it }
        }
        return view
    }
}
