/*
 * Bold pager title label that sets its width from its text with some spare room and keeps its
 * scale pivot at its center. onEnter and onLeave only pass through, so with scaleSize at 1 nothing
 * is scaled here. findCachedView keeps child lookups in viewCache.
 */
package app.home.tab

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.Typeface
import android.view.View
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class ScaleTextView : ColorTransitionPagerTitleView {
    val rect = Rect();
    var scaleSize = 1f;
    constructor(context: Context?) : super(context) {
        setTypeface(null, Typeface.BOLD);
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas);
        // A centered pivot makes any scaleX or scaleY set on this view grow it around its middle.
        pivotX = width / 2f
        pivotY = height / 2f
    }

    override fun onEnter(index: Int, count: Int, fraction: Float, flag: Boolean) {
        super.onEnter(index, count, fraction, flag)
    }

    override fun onLeave(index: Int, count: Int, fraction: Float, flag: Boolean) {
        super.onLeave(index, count, fraction, flag)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Width is the text bounds times 1.1 plus padding. For example, text 100 px wide with 8 px
        // of padding on each side gives 126. The height is taken from the spec's size.
        val scaleTextSize = 1 + 0.1f;
        paint.getTextBounds(text.toString(), 0, text.length, rect);
        val w =  rect.width() * scaleTextSize;
        val totalWidth = (w + paddingLeft * 1 + paddingRight * 1).toInt();
        val height = View.MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(totalWidth, height);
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
