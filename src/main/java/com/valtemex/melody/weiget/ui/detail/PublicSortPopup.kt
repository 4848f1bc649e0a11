/*
 * An XPopup AttachPopupView that shows four sort rows, each reporting a fixed index from 0 to 3.
 * In onCreate it first colors the rows from selection. It then gives each row a click handler that
 * passes its index to onClickCallback and dismisses the popup, and a touch listener that shows a
 * light background while the row is pressed. Every row lookup goes through findViewCached, whose
 * viewCache map is shared by updateTextColors and onCreate, so the first lookup of each id fills
 * the cache and later ones reuse it.
 */
package com.valtemex.melody.weiget.ui.detail

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.lxj.xpopup.core.AttachPopupView
import com.valtemex.melody.R
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.DimenUtil

class PublicSortPopup(
    context: Context,
    var selection: Int = 0,
    val onClickCallback: (Int) -> Unit
) : AttachPopupView(context) {


    // 缓存已查找的View
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Names the layout that must contain tv_time_desc, tv_time_asc, tv_hot and tv_update, since
     * every lookup below applies `!!`.
     */
    override fun getImplLayoutId(): Int = R.layout.public_sort_popup
    /**
     * Replaces any touch listener the view already had with one that forwards to
     * onTouchBackground, along with the drawable to show while pressed.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setPressBackground(view: View, backgroundDrawable: GradientDrawable) {
        view.setOnTouchListener { v, event ->
            onTouchBackground(view, backgroundDrawable, v, event)
        }
    }

    /**
     * Shows the pressed drawable on DOWN and clears it on UP or CANCEL. MOVE leaves it as is. Here
     * `view` and `v` are the same view.
     */
    private fun onTouchBackground(view: View, backgroundDrawable: GradientDrawable, v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                view.background = backgroundDrawable
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // After a release the row has no background at all, not whatever background it had
                // before the press.
                view.background = null
            }
        }
        // Returning false leaves the touch unconsumed, so the view's own click handling still
        // receives the events and the row can still be clicked.
        return false
    }

    override fun onCreate() {
        super.onCreate()

        // This runs only once, so assigning selection after onCreate does not recolor the rows by
        // itself; its lookups also fill viewCache for the lookups that follow.
        updateTextColors()

        // 创建 PressedDrawable（按下状态）
        val defaultDrawable = GradientDrawable().apply {
            // All three drawables share one fill and differ only in their corner radii; this one
            // goes to tvUpdate.
            val radius = DimenUtil.dp2px(8f)
            val zeroRadius = 0f
            // Pairs go top-left, top-right, bottom-right, bottom-left, each as x radius then y
            // radius, so only the two top corners are rounded here.
            val cornerRadii = floatArrayOf(
                radius, radius,
                radius, radius,
                zeroRadius, zeroRadius,
                zeroRadius, zeroRadius)
            setCornerRadii(cornerRadii)
            val colorList = ColorStateList.valueOf(Color.parseColor("#f6f7f9"))
            color = colorList
        }

        // No radii are set, so all corners stay square; this drawable is shared by both time rows.
        val noDrawable = GradientDrawable().apply {
            val colorList = ColorStateList.valueOf(Color.parseColor("#f6f7f9"))
            color = colorList
        }


        // 创建 PressedDrawable（按下状态）
        val topDrawable = GradientDrawable().apply {
            // The reverse of defaultDrawable: only the bottom corners are rounded. It is used for
            // tvHot.
            val radius = DimenUtil.dp2px(8f)
            val zeroRadius = 0f
            val cornerRadii = floatArrayOf(
                // 左上角
                zeroRadius, zeroRadius,
                // 右上角
                zeroRadius, zeroRadius,
                // 右下角
                radius, radius,
                // 左下角
                radius, radius)


            setCornerRadii(cornerRadii)
            val colorList = ColorStateList.valueOf(Color.parseColor("#f6f7f9"))
            color = colorList
        }

        // `!!` throws if the layout lacks this id. Each row passes its index, then calls dismiss().
        val tvTimeDesc = findViewCached<TextView>(R.id.tv_time_desc)!!
        tvTimeDesc.setOnSingleClickListener {
            onClickCallback(0)
            dismiss()
        }

        val tvTimeAsc = findViewCached<TextView>(R.id.tv_time_asc)!!
        tvTimeAsc.setOnSingleClickListener {
            onClickCallback(1)
            dismiss()
        }

        val tvHot = findViewCached<TextView>(R.id.tv_hot)!!
        tvHot.setOnSingleClickListener {
            onClickCallback(2)
            dismiss()
        }

        val tvUpdate = findViewCached<TextView>(R.id.tv_update)!!
        tvUpdate.setOnSingleClickListener {
            onClickCallback(3)
            dismiss()
        }



        // Each row gets its own pressed shape: square corners for the two time rows, rounded
        // bottom corners for tvHot and rounded top corners for tvUpdate.
        tvTimeDesc.apply {
            setPressBackground(this, noDrawable)
        }

        tvTimeAsc.apply {
            setPressBackground(this, noDrawable)
        }
        tvHot.apply {
            setPressBackground(this, topDrawable)
        }

        tvUpdate.apply {
            setPressBackground(this, defaultDrawable)
        }

    }

    /**
     * Colors the row whose index equals selection with the dark color and the other three gray, in
     * the same index order as the click handlers: 0 tv_time_desc, 1 tv_time_asc, 2 tv_hot, 3
     * tv_update. For example, selection = 2 makes tv_hot dark and the rest gray. A value outside 0
     * to 3 matches no branch, so every row keeps its layout colors.
     */
    @SuppressLint("UseCompatTextViewDrawableApis")
    private fun updateTextColors() {
        val sdkVersion = Build.VERSION.SDK_INT

        val selectColor = Color.parseColor("#221f30")
        val unselectColor = Color.parseColor("#9699A1")

        if (selection == 0) {
            findViewCached<TextView>(R.id.tv_time_desc)!!.setTextColor(selectColor)
            findViewCached<TextView>(R.id.tv_time_asc)!!.setTextColor(unselectColor)
            findViewCached<TextView>(R.id.tv_hot)!!.setTextColor(unselectColor)
            findViewCached<TextView>(R.id.tv_update)!!.setTextColor(unselectColor)
            // compoundDrawableTintList exists only from API 23 on; below that only the text
            // changes color, and the side drawables keep their own colors.
            if(sdkVersion >= Build.VERSION_CODES.M) {
                findViewCached<TextView>(R.id.tv_time_desc)!!.let {
                    it.compoundDrawableTintList = ColorStateList.valueOf(selectColor)
                }

                findViewCached<TextView>(R.id.tv_time_asc)!!.let {
                    it.compoundDrawableTintList = ColorStateList.valueOf(unselectColor)
                }

                findViewCached<TextView>(R.id.tv_hot)!!.let {
                    it.compoundDrawableTintList = ColorStateList.valueOf(unselectColor)
                }

                findViewCached<TextView>(R.id.tv_update)!!.let {
                    it.compoundDrawableTintList = ColorStateList.valueOf(unselectColor)
                }
            }
        } else if (selection == 1) {
            findViewCached<TextView>(R.id.tv_time_desc)!!.setTextColor(unselectColor)
            findViewCached<TextView>(R.id.tv_time_asc)!!.setTextColor(selectColor)
            findViewCached<TextView>(R.id.tv_hot)!!.setTextColor(unselectColor)
            findViewCached<TextView>(R.id.tv_update)!!.setTextColor(unselectColor)
            if(sdkVersion >= Build.VERSION_CODES.M) {
                findViewCached<TextView>(R.id.tv_time_desc)!!.let {
                    it.compoundDrawableTintList = ColorStateList.valueOf(unselectColor)
                }

                findViewCached<TextView>(R.id.tv_time_asc)!!.let {
                    it.compoundDrawableTintList = ColorStateList.valueOf(selectColor)
                }

                findViewCached<TextView>(R.id.tv_hot)!!.let {
                    it.compoundDrawableTintList = ColorStateList.valueOf(unselectColor)
                }

                findViewCached<TextView>(R.id.tv_update)!!.let {
                    it.compoundDrawableTintList = ColorStateList.valueOf(unselectColor)
                }
            }
        } else if (selection == 2) {
            findViewCached<TextView>(R.id.tv_time_desc)!!.setTextColor(unselectColor)
            findViewCached<TextView>(R.id.tv_time_asc)!!.setTextColor(unselectColor)
            findViewCached<TextView>(R.id.tv_hot)!!.setTextColor(selectColor)
            findViewCached<TextView>(R.id.tv_update)!!.setTextColor(unselectColor)

            if(sdkVersion >= Build.VERSION_CODES.M) {
                findViewCached<TextView>(R.id.tv_time_desc)!!.let {
                    it.compoundDrawableTintList = ColorStateList.valueOf(unselectColor)
                }

                findViewCached<TextView>(R.id.tv_time_asc)!!.let {
                    it.compoundDrawableTintList = ColorStateList.valueOf(unselectColor)
                }

                findViewCached<TextView>(R.id.tv_update)!!.let {
                    it.compoundDrawableTintList = ColorStateList.valueOf(unselectColor)
                }

                findViewCached<TextView>(R.id.tv_hot)!!.let {
                    it.compoundDrawableTintList = ColorStateList.valueOf(selectColor)
                }
            }
        } else if (selection == 3) {
            findViewCached<TextView>(R.id.tv_time_desc)!!.setTextColor(unselectColor)
            findViewCached<TextView>(R.id.tv_time_asc)!!.setTextColor(unselectColor)
            findViewCached<TextView>(R.id.tv_hot)!!.setTextColor(unselectColor)
            findViewCached<TextView>(R.id.tv_update)!!.setTextColor(selectColor)
            if(sdkVersion >= Build.VERSION_CODES.M) {
                findViewCached<TextView>(R.id.tv_time_desc)!!.let {
                    it.compoundDrawableTintList = ColorStateList.valueOf(unselectColor)
                }

                findViewCached<TextView>(R.id.tv_time_asc)!!.let {
                    it.compoundDrawableTintList = ColorStateList.valueOf(unselectColor)
                }

                findViewCached<TextView>(R.id.tv_hot)!!.let {
                    it.compoundDrawableTintList = ColorStateList.valueOf(unselectColor)
                }

                findViewCached<TextView>(R.id.tv_update)!!.let {
                    it.compoundDrawableTintList = ColorStateList.valueOf(selectColor)
                }
            }
        }
    }


    // 清理缓存的方法
    fun clearViewCache() {
        // Empties viewCache, so the next findViewCached call for each id searches the hierarchy
        // again.
        viewCache.clear()
    }

    // 按id查找View，找到后缓存
    fun <T : View> findViewCached(id: Int): T? {
        // T is erased, so `as? T` does no runtime check and any cached view is returned as is; the
        // type is checked only where the result is used. On a miss findViewById runs; a null
        // result is not cached, so an absent id is searched again on every call.
        return viewCache[id] as? T ?: findViewById<T>(id)?.also {
            // Entries are removed only by clearViewCache, so the map keeps a reference to every
            // view it has found.
            viewCache[id] = it
        }
    }
}
