/*
 * Bold pager title label that grows to scaleSize (1.28) as its tab is entered and shrinks back as
 * it is left, following the fraction the indicator passes to onEnter and onLeave. Width is
 * measured with 10% extra room around the text. The pivot is kept at the center so the label
 * scales in place.
 */
package app.home.tab

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.Typeface
import android.view.View
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class ZoomTextView : ColorTransitionPagerTitleView {
    val rect = Rect();
    var scaleSize = 1.28f;
    constructor(context: Context?) : super(context) {
        setTypeface(null, Typeface.BOLD);
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas);
        pivotX = width / 2f
        pivotY = height / 2f
    }

    override fun onEnter(index: Int, count: Int, fraction: Float, flag: Boolean) {
        super.onEnter(index, count, fraction, flag)
        // At fraction 0.5 this gives 1 + 0.28 × 0.5 = 1.14, and fraction 1 reaches the full 1.28.
        scaleX = 1 + (scaleSize - 1) * fraction;
        scaleY = 1 + (scaleSize - 1) * fraction;

    }

    override fun onLeave(index: Int, count: Int, fraction: Float, flag: Boolean) {
        super.onLeave(index, count, fraction, flag)
        // Mirror of onEnter: fraction 0 keeps 1.28 and fraction 1 returns the scale to 1.
        scaleX = scaleSize - (scaleSize - 1) * fraction;
        scaleY = scaleSize - (scaleSize - 1) * fraction;
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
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
