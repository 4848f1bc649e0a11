/*
 * Lists purchased privileges in a vertical layout whose first child is a bold title, added once at
 * construction. Each bindPurchased call keeps that title, sets it to the count, and appends one
 * horizontal row per item: the name on the left and the formatted end time on the right.
 */
package com.valtemex.melody.weiget.ui.vip

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.vip.PurchasedIndependentPrivilegeBean
import com.valtemex.melody.utils.DimenUtil
import com.valtemex.melody.utils.TimeUtils
import com.valtemex.melody.utils.log.StringManifest

/**
 * The privileges bought one by one, shown above the ones still for sale: a title with their count,
 * then one row per privilege with its name and the day it ends.
 */
class SeparatePrivilegeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val titleView = TextView(context)

    init {
        orientation = VERTICAL
        setPadding(DimenUtil.dp2px(16), DimenUtil.dp2px(16), DimenUtil.dp2px(16), DimenUtil.dp2px(8))
        titleView.textSize = 16f
        titleView.setTypeface(titleView.typeface, Typeface.BOLD)
        titleView.setTextColor(Color.BLACK)
        addView(titleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** Shows [purchased]; rows of an earlier call are replaced. */
    fun bindPurchased(purchased: List<PurchasedIndependentPrivilegeBean>) {
        // Removes every child after the title at index 0. With only the title present this removes
        // 0 views; after three rows (childCount 4) it removes the three from index 1.
        removeViews(1, childCount - 1)
        // The count string gets purchased.size, so an empty list shows 0 with no rows below.
        titleView.text = StringManifest.toXmlString(R.string.have_buy_n_levels_for_sloth, purchased.size)
        for (item in purchased) {
            val row = LinearLayout(context).apply {
                orientation = HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(0, DimenUtil.dp2px(10), 0, 0)
            }
            val name = TextView(context).apply {
                text = item.name
                textSize = 14f
                setTextColor(Color.BLACK)
            }
            val expire = TextView(context).apply {
                text = TimeUtils.formatPaymentTime(item.expireTime) + " 到期"
                textSize = 12f
                setTextColor(resources.getColor(R.color.text_color_grey_8F92A1))
            }
            // Width 0 with weight 1 gives the name whatever width the end-time text leaves, which
            // keeps the date against the right edge.
            row.addView(name, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            row.addView(expire, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
            addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }
}
