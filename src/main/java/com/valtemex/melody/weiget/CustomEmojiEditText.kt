/*
 * Subclasses the emoji edit text so that it tells the keyboard to show its enter action rather
 * than suppress it. It also holds a callback slot and a per-id view lookup cache.
 */
package com.valtemex.melody.weiget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection

import com.vanniktech.emoji.EmojiEditText

class CustomEmojiEditText : EmojiEditText {
    /**
     * Defaults to a no-op; nothing in this class invokes it.
     */
    var showPopSelectFriend: () -> Unit = {}

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val connection = super.onCreateInputConnection(outAttrs)
        if (connection != null) {
            // Clears IME_FLAG_NO_ENTER_ACTION from the options super wrote and keeps every other
            // bit. Skipped when no connection is made.
            outAttrs.imeOptions = outAttrs.imeOptions and EditorInfo.IME_FLAG_NO_ENTER_ACTION.inv()
        }
        // The connection from super is returned as is, including null.
        return connection
    }


    /**
     * Maps an id to its first findViewById hit; misses are not stored.
     */
    val viewCache = mutableMapOf<Int, View>()

    fun clearViewCache() {
        viewCache.clear()
    }

    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) viewCache[id] = view
        }
        return view
    }
}
