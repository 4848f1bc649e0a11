/*
 * Displays one emoji reaction with its count, and inflates layout_good_item as its only child. A
 * caller binds the emoji with bindEmojiRes (a drawable resource loaded through Glide) or
 * bindEmojiUrl (an image string loaded through loadImageFullCache). Both bind methods also record
 * the reaction type and set the count's text color. setCount sets the number, and child views are
 * found through a findViewById cache kept in viewCache.
 */
package com.valtemex.melody.weiget.ui.detail

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.valtemex.melody.R
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.NumberUtils
import com.valtemex.melody.utils.extension.loadImageFullCache
import com.bumptech.glide.Glide

class GoodItem : FrameLayout {

    /**
     * Each constructor inflates the layout with no parent, adds it as a child and resets type to
     * -1.
     */
    constructor(context: Context) : super(context) {
        addView(View.inflate(context, R.layout.layout_good_item, null))
        type = -1
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        addView(View.inflate(context, R.layout.layout_good_item, null))
        type = -1
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        addView(View.inflate(context, R.layout.layout_good_item, null))
        type = -1
    }

    /**
     * -1 means no emoji has been bound yet; the bind methods overwrite it with the caller's type.
     */
    var type = -1
    fun setCount(count: Long) {
        // Zero is written directly as "0"; any other count is formatted by
        // NumberUtils.simplifyNumber.
        if (count == 0L) {
            findCachedView<TextView>(R.id.tv_emoji_good_count)!!.text = "0"
        } else {
            findCachedView<TextView>(R.id.tv_emoji_good_count)!!.text = NumberUtils.simplifyNumber(count)
        }

    }

    fun bindEmojiRes(type: Int, emojiRes: Int, textColor: Int) {
        this.type = type
        Glide.with(this).load(emojiRes).into(findCachedView<ImageView>(R.id.iv_good_emoji)!!)
        // In night mode the count is always white, and the textColor argument is ignored.
        if (CommonUtil.isNightMode()) {
            findCachedView<TextView>(R.id.tv_emoji_good_count)!!.setTextColor(Color.WHITE)
        } else {
            findCachedView<TextView>(R.id.tv_emoji_good_count)!!.setTextColor(textColor)
        }
    }

    fun bindEmojiUrl(type: Int, img: String, textColor: Int) {
        this.type = type
        findCachedView<ImageView>(R.id.iv_good_emoji)!!.loadImageFullCache(img)
        // Same night-mode rule as bindEmojiRes: white text in night mode, otherwise the caller's
        // textColor.
        if (CommonUtil.isNightMode()) {
            findCachedView<TextView>(R.id.tv_emoji_good_count)!!.setTextColor(Color.WHITE)
        } else {
            findCachedView<TextView>(R.id.tv_emoji_good_count)!!.setTextColor(textColor)
        }
    }

    /**
     * Filled lazily by findCachedView with child views keyed by their id.
     */
    val viewCache = mutableMapOf<Int, View?>()


    fun clearViewCache() {
        viewCache.clear()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : View?> findCachedView(id: Int): T? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            // Only found views are cached, so an id that is absent from the layout is searched
            // again on every call.
            if (view != null) {
                viewCache[id] = view
            }
        }
        // With erased generics the safe cast checks only against the View bound, not T, so callers
        // must request the view's real class.
        return view as? T
    }

}
