/*
 * Shows one privilege group as a card with its name, its price, an optional struck-through
 * original price and a horizontal list of selectable items. The RecyclerView and its adapter are
 * set up once during construction, and bindData later fills them from a group. Tapping an item
 * flips that item's checked flag in the bound list, redraws the row and reports the item through
 * onItemChoose.
 */
package app.ui.privilege

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.melody.utils.DimenUtil
import com.pelroza.space.R
import com.valtemex.melody.R as MelodyR
import com.valtemex.melody.api.restapi.model.vip.IndependentPrivilegeGroupBean
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

class PrivilegeChooseView : FrameLayout {
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Called after each tap with the item whose checked flag has just been flipped; by default it
     * does nothing.
     */
    var onItemChoose: (IndependentPrivilegeGroupBean.PrivilegeChooseItemBean) -> Unit = {}

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    init {
        addView(FrameLayout.inflate(context, R.layout.layout_separate_privilege_choose, null))
        (findCachedView(MelodyR.id.rv) as RecyclerView).apply {
            layoutManager = LinearLayoutManager(this@PrivilegeChooseView.context, LinearLayoutManager.HORIZONTAL, false)
            adapter = PrivilegeChooseAdapter().apply {
                setOnItemClickListener { _, _, position ->
                    data[position].apply {
                        // The toggle changes the bean inside the adapter's list, so the new state
                        // survives a rebind of that row and is what onItemChoose receives.
                        checked = !checked
                    }
                    notifyItemChanged(position)
                    onItemChoose(data[position])
                }
            }
        }
    }

    fun clearCache() {
        viewCache.clear()
    }

    /**
     * Caches only views that were found; clearCache makes the next lookups search the hierarchy
     * again.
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

    fun bindData(data:IndependentPrivilegeGroupBean) {
        ((findCachedView(MelodyR.id.rv) as RecyclerView).adapter as PrivilegeChooseAdapter).apply {
            // Replaces the adapter's items with the group's privileges, keeping whatever checked
            // flags they already carry.
            setNewData(data.privileges)
        }
        (findCachedView(MelodyR.id.tv_title) as TextView).apply {
            text = data.name
        }
        (findCachedView(MelodyR.id.tv_price) as TextView).apply {
            // The price is divided by 100 and printed as a Float, e.g. 1990 becomes "19.9" and 100
            // becomes "1.0".
            text = (data.price.div(100f)).toString()
        }
        // The original price is shown only when it differs from the price, e.g. originalPrice 2990
        // gives "￥29.9/月" drawn with a strike-through.
        if (data.price != data.originalPrice) {
            (findCachedView(MelodyR.id.tv_origin_price) as TextView).apply {
                visibility = View.VISIBLE
                text = "￥${((data.originalPrice.div(100f)).toString()) + "/月"}"
                // The flag is OR'd into the existing paint flags and is not cleared in the else
                // branch, which only hides the view.
                paint.flags = paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
            }
        } else {
            findCachedView(MelodyR.id.tv_origin_price)!!.visibility = View.GONE
        }
    }

    inner class PrivilegeChooseAdapter: BaseQuickAdapter<IndependentPrivilegeGroupBean.PrivilegeChooseItemBean, BaseQuickViewHolder>(
        context, R.layout.layout_separately_choose_item
    ) {
        override fun convert(
            helper: BaseQuickViewHolder?,
            bean: IndependentPrivilegeGroupBean.PrivilegeChooseItemBean?
        ) {
            // A null holder skips binding entirely; a null bean shows an unchecked row with empty
            // text and an empty image path.
            helper?.itemView?.let {
                it.findViewById<TextView>(MelodyR.id.tv_text).text = bean?.name
                it.findViewById<CheckBox>(MelodyR.id.cb).isChecked = bean?.checked ?: false
                // Both the checkbox and the row's selected state follow the bean's checked flag.
                it.isSelected = bean?.checked ?: false
                it.findViewById<TextView>(MelodyR.id.tv_desc).text = bean?.hint
                it.findViewById<ImageView>(MelodyR.id.iv_icon).loadImage(bean?.image ?: "")
                it.findViewById<CheckBox>(MelodyR.id.cb).background = it.resources.getDrawable(R.drawable.selector_checkbox_privacy)
                (it.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    // Only the first row gets a 16dp left margin; the other rows are set to 0
                    // explicitly because recycled views may still carry the margin from an earlier
                    // position.
                    leftMargin = if (helper.layoutPosition == 0) DimenUtil.dpToPx(16) else 0
                }
            }
        }
    }
}
