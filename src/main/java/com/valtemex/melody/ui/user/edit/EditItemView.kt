package com.valtemex.melody.ui.user.edit

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.valtemex.melody.R

/**
 * Inflates item_edit into this frame, so that layout's views become this view's children.
 */
class EditItemView : FrameLayout {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, R.layout.item_edit, this)
    }

    private val cache = HashMap<Int, View>()

    // The inflated children never change, so a found view is kept for later lookups.
    fun <T : View> findCachedView(id: Int): T = (cache[id] ?: findViewById<T>(id).also { cache[id] = it }) as T
}
