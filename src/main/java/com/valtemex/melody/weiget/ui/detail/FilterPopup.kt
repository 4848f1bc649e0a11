/*
 * Shows an attached popup listing filter options for a space detail screen, and reports each tap
 * to onClickCallback as a numeric code plus the tapped option's current text. onCreate decides
 * which options are visible from showFilters and detailData.isPublic(), wires the click handlers
 * and gives each option a pressed-state background. Views are looked up through findCachedView,
 * which stores findViewById results in viewCache. The option matching selection is drawn in
 * mainColor, and buttonGroups holds the registered option views from onCreate until onDestroy.
 */
package com.valtemex.melody.weiget.ui.detail

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.lxj.xpopup.core.AttachPopupView
import com.valtemex.melody.R
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.DimenUtil

// 定义一个名为FilterPopup的类，它继承自AttachPopupView，用于过滤选项
class FilterPopup(
    context: Context, // 上下文信息，用于获取资源
    val mainColor: Int, // 选中项的文字颜色
    var selection: Int = 0, // 表示当前选中项的索引
    val detailData: SzoneDetailBean, // 空间详情数据
    val showFilters: Boolean = false, // 控制是否显示过滤选项
    val btnText: String = context.getString(R.string.their), // tv_filter_owner 按钮的文字
    val onClickCallback: (Int, String) -> Unit, // 当某个过滤选项被点击时的回调函数
) : AttachPopupView(context) {

    // 存储视图缓存，以提高性能并避免重复加载同一个视图
    val viewCache = mutableMapOf<Int, View?>()

    // 存储所有的TextView组件以便后续操作其颜色状态
    val buttonGroups = ArrayList<TextView>()

    // 按下时显示给定的背景，抬起或取消时清除
    @SuppressLint("ClickableViewAccessibility")
    private fun View.bindBackground(drawable: GradientDrawable) {
        // The listener only swaps the background: ACTION_DOWN shows the drawable, ACTION_UP and
        // ACTION_CANCEL remove it, and ACTION_MOVE leaves it as is, so the highlight stays while a
        // finger slides.
        setOnTouchListener { _, e ->
            when (e.action) {
                MotionEvent.ACTION_MOVE -> {} // 忽略移动事件
                MotionEvent.ACTION_DOWN -> this@bindBackground.background = drawable // 当按下时设置背景颜色
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> this@bindBackground.background = null // 当抬起或取消时清除背景颜色
            }
            // Returning false lets the view's own touch handling run, so the click listeners set
            // in onCreate still receive the tap.
            return@setOnTouchListener false // 不消耗事件，让后续处理继续
        }
    }

    // 重置已登记按钮的文字颜色，并用主色高亮当前选中项
    private fun refreshTextColors() {
        // Every registered option is first reset to the gray text color, so at most one option
        // ends up in mainColor.
        buttonGroups.forEach {
            it.setTextColor(context.resources.getColor(R.color.text_color_9699a1))
        }

        // Selection codes match the codes passed to onClickCallback. For example, selection 3
        // highlights tv_filter_me, the option that reports code 3. A value outside 0..7 highlights
        // nothing.
        when (selection) {
            0 -> findCachedView<TextView>(R.id.tv_all)!!.setTextColor(mainColor)
            1 -> findCachedView<TextView>(R.id.tv_filter_owner)!!.setTextColor(mainColor)
            2 -> findCachedView<TextView>(R.id.tv_filter_other)!!.setTextColor(mainColor)
            3 -> findCachedView<TextView>(R.id.tv_filter_me)!!.setTextColor(mainColor)
            4 -> findCachedView<TextView>(R.id.tv_time_filter)!!.setTextColor(mainColor)
            5 -> findCachedView<TextView>(R.id.tv_type_filter)!!.setTextColor(mainColor)
            6 -> findCachedView<TextView>(R.id.tv_space_search)!!.setTextColor(mainColor)
            7 -> findCachedView<TextView>(R.id.tv_filter_essence)!!.setTextColor(mainColor)
        }
    }

    // 初始化各选项的文字、可见性、点击回调以及按下时的背景
    override fun onCreate() {
        super.onCreate()

        // The owner option shows btnText, which defaults to the their string resource.
        findCachedView<TextView>(R.id.tv_filter_owner)!!.text = btnText // 设置自定义文本提示
        refreshTextColors() // 更新所有选项的颜色状态

        // Registers all eight options, because refreshTextColors resets only the views in this
        // list.
        buttonGroups.add(findCachedView(R.id.tv_all)!!) // 添加到数组中
        buttonGroups.add(findCachedView(R.id.tv_filter_me)!!)
        buttonGroups.add(findCachedView(R.id.tv_filter_essence)!!)
        buttonGroups.add(findCachedView(R.id.tv_filter_other)!!)
        buttonGroups.add(findCachedView(R.id.tv_filter_owner)!!)

        buttonGroups.add(findCachedView(R.id.tv_time_filter)!!)
        buttonGroups.add(findCachedView(R.id.tv_space_search)!!)
        buttonGroups.add(findCachedView(R.id.tv_type_filter)!!)


        // Each handler reads the option's text at tap time, so the callback receives the relabeled
        // text where tv_filter_other is changed below.
        findCachedView<TextView>(R.id.tv_all)!!.setOnSingleClickListener {
            onClickCallback(0, findCachedView<TextView>(R.id.tv_all)!!.text.toString()) // 调用回调函数
        }

        findCachedView<TextView>(R.id.tv_filter_owner)!!.setOnSingleClickListener {
            onClickCallback(1, findCachedView<TextView>(R.id.tv_filter_owner)!!.text.toString()) // 调用回调函数
        }

        findCachedView<TextView>(R.id.tv_filter_other)!!.setOnSingleClickListener {
            onClickCallback(2, findCachedView<TextView>(R.id.tv_filter_other)!!.text.toString()) // 调用回调函数
        }

        // 默认隐藏部分选项，再按条件调整显示状态
        findCachedView<TextView>(R.id.tv_filter_me)!!.visibility = View.GONE
        // tv_filter_me and tv_filter_essence start hidden and become visible only in the public
        // branch below.
        findCachedView<TextView>(R.id.tv_filter_essence)!!.visibility = View.GONE

        if (!showFilters) {
            findCachedView<TextView>(R.id.tv_time_filter)!!.visibility = View.GONE
            findCachedView<TextView>(R.id.tv_type_filter)!!.visibility = View.GONE
        }

        // The search option shows when filters are requested or the space is public.
        if (showFilters || detailData.isPublic()) {
            findCachedView<TextView>(R.id.tv_space_search)!!.visibility = View.VISIBLE
        } else {
            findCachedView<TextView>(R.id.tv_space_search)!!.visibility = View.GONE
        }

        // This block runs after the showFilters checks and overrides them. Example: with
        // showFilters false on a public space, all, owner, me, essence, type and search end up
        // visible, and time and other are hidden. With showFilters true on a non-public space,
        // all, owner, other, time, type and search are visible.
        if (detailData.isPublic()) {
            findCachedView<TextView>(R.id.tv_time_filter)!!.visibility = View.GONE
            findCachedView<TextView>(R.id.tv_type_filter)!!.visibility = View.VISIBLE
            findCachedView<TextView>(R.id.tv_filter_essence)!!.visibility = View.VISIBLE

            findCachedView<TextView>(R.id.tv_filter_other)!!.text = context.getString(R.string.other_chinese_ta)
            // Without showFilters, a public space swaps the other option for the me option.
            if (!showFilters) {
                findCachedView<TextView>(R.id.tv_filter_me)!!.visibility = View.VISIBLE
                findCachedView<TextView>(R.id.tv_filter_other)!!.visibility = View.GONE
            }
        }


        findCachedView<TextView>(R.id.tv_filter_essence)!!.setOnSingleClickListener {
            onClickCallback(7, findCachedView<TextView>(R.id.tv_filter_essence)!!.text.toString()) // 调用回调函数
        }

        findCachedView<TextView>(R.id.tv_filter_me)!!.setOnSingleClickListener {
            onClickCallback(3, findCachedView<TextView>(R.id.tv_filter_me)!!.text.toString()) // 调用回调函数
        }

        findCachedView<TextView>(R.id.tv_time_filter)!!.setOnSingleClickListener {
            onClickCallback(4, findCachedView<TextView>(R.id.tv_time_filter)!!.text.toString()) // 调用回调函数
        }

        findCachedView<TextView>(R.id.tv_type_filter)!!.setOnSingleClickListener {
            onClickCallback(5, findCachedView<TextView>(R.id.tv_type_filter)!!.text.toString()) // 调用回调函数
        }

        findCachedView<TextView>(R.id.tv_space_search)!!.setOnSingleClickListener {
            onClickCallback(6, findCachedView<TextView>(R.id.tv_space_search)!!.text.toString()) // 调用回调函数
        }

        // 按下时的背景：顶部圆角、无圆角、底部圆角
        val topRoundedBackground = GradientDrawable().apply {
            // cornerRadii takes four x/y pairs in the order top-left, top-right, bottom-right,
            // bottom-left, so the first four 8dp values round only the top corners.
            cornerRadii =
                floatArrayOf(
                    DimenUtil.dpToPx(8f),
                    DimenUtil.dpToPx(8f),
                    DimenUtil.dpToPx(8f),
                    DimenUtil.dpToPx(8f),
                    0f, 0f, 0f, 0f
                )
            color = ColorStateList.valueOf(context.resources.getColor(R.color.background_gray_f6f7f9))
        }
        val squareBackground = GradientDrawable().apply {
            color = ColorStateList.valueOf(context.resources.getColor(R.color.background_gray_f6f7f9))
        }

        val bottomRoundedBackground = GradientDrawable().apply {
            // Here only the last four values are 8dp, which rounds the bottom-right and
            // bottom-left corners.
            cornerRadii =
                floatArrayOf(
                    0f,
                    0f, 0f, 0f,
                    DimenUtil.dpToPx(8f),
                    DimenUtil.dpToPx(8f),
                    DimenUtil.dpToPx(8f),
                    DimenUtil.dpToPx(8f)
                )
            color = ColorStateList.valueOf(context.resources.getColor(R.color.background_gray_f6f7f9))
        }

        // 为各选项绑定按下时的背景
        findCachedView<TextView>(R.id.tv_all)!!.bindBackground(topRoundedBackground)
        // The same drawable instance is set on several views, and each view clears only its own
        // background on release.
        findCachedView<TextView>(R.id.tv_filter_other)!!.bindBackground(squareBackground)
        findCachedView<TextView>(R.id.tv_filter_owner)!!.bindBackground(squareBackground)
        findCachedView<TextView>(R.id.tv_time_filter)!!.bindBackground(squareBackground)
        findCachedView<TextView>(R.id.tv_type_filter)!!.bindBackground(bottomRoundedBackground)
        findCachedView<TextView>(R.id.tv_filter_essence)!!.bindBackground(bottomRoundedBackground)
        findCachedView<TextView>(R.id.tv_filter_me)!!.bindBackground(bottomRoundedBackground)
        findCachedView<TextView>(R.id.tv_space_search)!!.bindBackground(bottomRoundedBackground)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Emptying the list means a later onCreate starts from an empty list rather than appending
        // the eight views a second time.
        buttonGroups.clear() // 清空按钮列表
    }

    override fun getImplLayoutId(): Int {
        return R.layout.filter_popup // 返回自定义布局资源ID
    }

    /**
     * Needed if the popup's views are replaced; otherwise findCachedView keeps returning the
     * earlier instances.
     */
    fun clearViewCache() {
        viewCache.clear()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : View?> findCachedView(id: Int): T? {
        // Only non-null results are stored, so an id missing from the layout is looked up again on
        // every call.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        // The cast is unchecked, so callers must ask for the view's real class; a mismatch fails
        // where the result is used.
        return view as T?
    }
}
