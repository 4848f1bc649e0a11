/*
 * Inflates a fixed layout into a vertical LinearLayout and responds to StateListener callbacks. A
 * checked state shows v_ring and an unchecked one hides it, range values are only stored, and
 * enabled changes do nothing. setAvatar loads an image into iv_header through loadAvatar.
 */
package com.valtemex.melody.weiget.ui.home

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.valtemex.melody.R
import com.valtemex.melody.utils.extension.loadAvatar
import app.listener.StateListener

class HomeMineTabView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr),
    StateListener {
    private var firstCount = 0
    private var secondCount = 0
    private var ringVisible = false

    init {
        orientation = VERTICAL
        // Inflating with a null root ignores the layout params of the XML root, so addView gives
        // the content default LinearLayout params.
        val contentView = inflate(context, R.layout.layout_home_mine_tab_view, null)
        addView(contentView)
    }

    override fun onRangeChanged(first: Int, second: Int) {
        this.firstCount = first
        this.secondCount = second
    }

    override fun onCheckedChanged(checked: Boolean) {
        if (checked) {
            findViewById<View>(R.id.v_ring).visibility = View.VISIBLE
        } else {
            // GONE also frees the ring's layout space, unlike INVISIBLE.
            findViewById<View>(R.id.v_ring).visibility = View.GONE
        }
    }

    override fun onEnabledChanged(enabled: Boolean) {

    }

    /**
     * The image view is looked up again on every call.
     */
    fun setAvatar(avatar: String, text: String) {
        val imageView = findViewById<ImageView>(R.id.iv_header)
        imageView.loadAvatar(avatar)
    }
}
