/*
 * Binds one grid cell of a finding section: icon, title, hint text and colour, optional hint icon,
 * count badge, red dot and a click that routes the item's scheme. Every view is set in both
 * branches of its check, so a recycled cell keeps nothing from the item it showed before. The top
 * margin depends on the row position. A click clears hasRedDot on the bean itself, so later binds
 * keep the dot hidden. FindingTotalAdapter uses it as the inner adapter of a two-column grid.
 */
package f.j0.a.h.b0.finding

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.scheme.SchemeRouter
import app.ui.base.BaseActivity2
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.api.restapi.model.finding.FindingItemBean
import com.valtemex.melody.utils.BitmapUtil
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.tracking.TrackingSource
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.utils.DimenUtil

class FindingDetailAdapter(context: Context) : BaseQuickAdapter<FindingItemBean, BaseQuickViewHolder>(
    context, R.layout.item_finding_detail
) {
    override fun convert(holder: BaseQuickViewHolder?, bean: FindingItemBean?) {
        // A null bean or holder skips binding and leaves the views as they were.
        if (bean == null){
            return
        }
        if (holder == null) {
            return
        }
        with(holder.itemView) {
            // Fixed text used only for the app_update item below.
            val appVersionName = "3.4.4"
            findViewById<ImageView>(ViewIds.iv_title).apply {
                // A null icon is passed to loadImage as an empty string.
                loadImage(bean.icon?:"")
            }
            findViewById<TextView>(ViewIds.tv_title).apply {
                text = bean.name
            }
            // The hint text is replaced on the bean itself, so the new text also holds for later
            // binds of the same bean.
            if (bean.code == "app_update"){
                bean.hintText = StringManifest.toXmlString(R.string.version_code_v_, appVersionName)
            }
            this@with.findViewById<TextView>(ViewIds.tv_desc).apply {
                text = bean.hintText
            }
            // A hintColor of 0 counts as no colour and falls back to the grey resource. Any other
            // value goes through BitmapUtil.lightMainColor first.
            if (bean.hintColor != 0) {
                this@with.findViewById<TextView>(ViewIds.tv_desc).apply {
                    setTextColor(BitmapUtil.lightMainColor(bean.hintColor))
                }
            } else {
                this@with.findViewById<TextView>(ViewIds.tv_desc).apply {
                    setTextColor(this@with.context.resources.getColor(R.color.text_color_9699a1))
                }
            }

            // A null or empty hintIcon hides the icon with GONE, so it takes no space.
            if (bean.hintIcon.isNullOrEmpty()) {
                findViewById<ImageView>(ViewIds.iv_fire).setVisibility(View.GONE)
            } else {
                findViewById<ImageView>(ViewIds.iv_fire).setVisibility(View.VISIBLE)
                findViewById<ImageView>(ViewIds.iv_fire).apply {
                    loadImage(bean.hintIcon)
                }
            }

            // The first two items form the top row of the grid and get no top margin
            if (holder.layoutPosition == 0 || holder.layoutPosition == 1) {
                (findViewById<ConstraintLayout>(ViewIds.cl_item).layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                    DimenUtil.dp2px(0)
            } else {
                (findViewById<ConstraintLayout>(ViewIds.cl_item).layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                    DimenUtil.dp2px(20)
            }
            // Counts of zero or less hide the badge, 1 to 99 show the number, and 100 and up show
            // "99+". For example, 7 shows "7" and 150 shows "99+".
            if (bean.redDotNum <= 0) {
                findViewById<TextView>(ViewIds.tv_num).apply {
                    text = "0"
                    visibility = View.GONE
                }
            } else {
                findViewById<TextView>(ViewIds.tv_num).apply {
                    setVisibility(View.VISIBLE)
                }
                if (bean.redDotNum < 100) {
                    findViewById<TextView>(ViewIds.tv_num).apply {
                        text = bean.redDotNum.toString()
                    }
                } else {
                    findViewById<TextView>(ViewIds.tv_num).apply {
                        text = "99+"
                    }
                }
            }

            // The red dot follows hasRedDot only and is independent of the count badge.
            if (bean.hasRedDot) {
                findViewById<View>(ViewIds.iv_red_dot).setVisibility(View.VISIBLE)
            } else {
                findViewById<View>(ViewIds.iv_red_dot).setVisibility(View.GONE)
            }

            findViewById<ConstraintLayout>(ViewIds.cl_item).apply {
                setOnSingleClickListener {
                    // A null or empty scheme makes the click do nothing, and the red dot stays as
                    // it is.
                    bean.scheme?.let {
                        if (it.isNotEmpty()) {
                            // The flag is cleared on the bean and the dot is hidden before
                            // routing, so the dot also stays hidden when this cell is bound again.
                            bean.hasRedDot = false
                            this@with.findViewById<View>(ViewIds.iv_red_dot).setVisibility(View.GONE)
                            (this@with.context as BaseActivity2).let { activity ->
                                SchemeRouter.handleScheme(activity, Uri.parse(it), TrackingSource.OTHER)
                            }

                        }
                    }
                }
            }
        }
    }
}
