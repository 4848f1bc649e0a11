/*
 * A full-size FrameLayout inflates view_empty and switches its one set of text, image and buttons
 * between an empty-data state and a load-error state. The constructor applies the empty look.
 * showEmpty, showError and showErrorCustom then rewrite the shared views, and showEmptyBtn,
 * showErrorBtn and showEmptyText toggle single parts. Each button tap runs its state's callback if
 * one is set, or else onRefreshClick. showEmpty and showError hide both buttons, so the matching
 * show...Btn call must come after them.
 */
package com.valtemex.melody.weiget.adapter

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.valtemex.melody.R
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import kotlinx.android.synthetic.main.view_empty.view.*
import app.ui.base.BaseListFragment
import com.valtemex.melody.utils.DimenUtil

open class DefaultEmptyView(
    context: Context,
    var emptyDrawableRes: Int,
    var errorDrawableRes: Int = R.mipmap.empty_page,
    var emptyText: CharSequence = context.getString(R.string.no_data),
    var errorText: CharSequence = context.getString(R.string.list_net_error),
    var emptyPos: BaseListFragment.EmptyViewAlign = BaseListFragment.EmptyViewAlign.CENTER,
    var showBottomText: Boolean = false,
    var errorButtonText: CharSequence = context.getString(R.string.retry_refresh), // 网络异常刷新按钮文字
    var emptyButtonText: CharSequence = context.getString(R.string.retry_refresh), // 空数据刷新按钮文字
    var emptyButtonClick: (() -> Unit)? = null,
    var errorButtonClick: (() -> Unit)? = null,
    var marginTop: Int = DimenUtil.dp2px(20),
    var showEmptyImage: Boolean = true,
    var onRefreshClick: () -> Unit = {},
) : FrameLayout(context), IEmpty {
    init {
        this.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        // Attaches view_empty to this view, so the synthetic view references below only resolve
        // after this call.
        inflate(context, R.layout.view_empty, this)


        if (showEmptyImage) {
            iv_empty.setImageResource(emptyDrawableRes)
        } else {
            iv_empty.visibility = View.GONE
        }
        tv_empty.text = emptyText
        // tv_refresh_btn serves the error state and tv_refresh_small_btn serves the empty state.
        tv_refresh_btn.setOnSingleClickListener { handleErrorClick() }
        tv_refresh_small_btn.setOnSingleClickListener { handleEmptyClick() }
        tv_empty.movementMethod = LinkMovementMethod()
        ll_empty_view.setPadding(0, marginTop, 0, 0)
        // Any align other than CENTER keeps the content at the top, centred across and pushed down
        // by the marginTop padding.
        when (emptyPos) {
            BaseListFragment.EmptyViewAlign.CENTER -> ll_empty_view?.gravity = Gravity.CENTER
            else -> ll_empty_view?.gravity = Gravity.CENTER_HORIZONTAL
        }
        if (showBottomText) {
            ll_bottom_text.visibility = View.VISIBLE
        } else {
            ll_bottom_text.visibility = View.GONE
        }
    }

    // With both emptyButtonClick and onRefreshClick left at their defaults, a tap does nothing,
    // because onRefreshClick defaults to an empty lambda.
    private fun handleEmptyClick() {
        if (emptyButtonClick != null) emptyButtonClick?.invoke()
        else onRefreshClick.invoke()
    }

    private fun handleErrorClick() {
        if (errorButtonClick != null) errorButtonClick?.invoke()
        else onRefreshClick.invoke()
    }

    /**
     *
     * @param textColor Int 文字颜色
     * @param imgTintColor Int 图片着色颜色
     * @description 给空布局设置主题色
     */
    fun setEmptyThemeColor(textColor: Int, imgTintColor: Int) {
        tv_empty.setTextColor(textColor)
        iv_empty.setColorFilter(imgTintColor)
    }

    override fun showEmpty() {
        tv_empty.text = emptyText
        tv_refresh_btn.visibility = View.GONE
        tv_refresh_small_btn.visibility = View.GONE
        // Restores the empty drawable after an earlier showError.
        if (showEmptyImage) {
            iv_empty.setImageResource(emptyDrawableRes)
        } else {
            iv_empty.visibility = View.GONE
        }
        tv_refresh_small_btn.setOnSingleClickListener { handleEmptyClick() }
        error_desc.visibility = View.GONE
    }

    override fun showEmptyBtn(show: Boolean) {
        if (show) {
            tv_refresh_small_btn.visibility = View.VISIBLE
            tv_refresh_small_btn.text = emptyButtonText
        } else {
            tv_refresh_small_btn.visibility = View.GONE
        }
    }

    override fun showEmptyText(show: Boolean) {
        if (show) {
            tv_empty.visibility = View.VISIBLE
        } else {
            tv_empty.visibility = View.GONE
        }
    }

    override fun showError(t: String) {
        // An empty argument falls back to errorText, so showError("") shows the list_net_error
        // string.
        tv_empty.text = t.ifEmpty { errorText }
        tv_empty.visibility = View.VISIBLE
        // Only the image source changes here, so an image hidden by showEmptyImage = false stays
        // hidden.
        iv_empty.setImageResource(errorDrawableRes)
        tv_refresh_btn.setOnSingleClickListener { handleErrorClick() }
        tv_refresh_small_btn.visibility = View.GONE
        error_desc.visibility = View.GONE
        // Call showErrorBtn(true) after this to show the button labelled errorButtonText.
        tv_refresh_btn.visibility = View.GONE
    }

    override fun showErrorBtn(show: Boolean) {
        if (show) {
            tv_refresh_btn.visibility = View.VISIBLE
            tv_refresh_btn.text = errorButtonText
        } else {
            tv_refresh_btn.visibility = View.GONE
        }
    }

    override fun rearrangePos() {

    }

    /**
     *
     * @param str String
     * @param showErrorBtn Boolean
     * @param errorButtonText String
     * @param errorButtonClick Function0<*>?
     * @description 自定义文案及按钮显示的网络异常
     */
    fun showErrorCustom(
        str: String,
        showErrorBtn: Boolean = false,
        errorButtonText: String = "刷新",
        errorButtonClick: (() -> Unit)? = {}
    ) {
        tv_empty.text = str
        iv_empty.setImageResource(errorDrawableRes)
        // The parameters shadow the properties of the same names, so errorButtonText and
        // errorButtonClick on the view stay unchanged.
        if (showErrorBtn) tv_refresh_btn.visibility = View.VISIBLE else tv_refresh_btn.visibility = View.GONE
        tv_refresh_btn.text = errorButtonText
        error_desc.visibility = View.VISIBLE
        error_desc.movementMethod = LinkMovementMethod()
        error_desc.text = context.getString(R.string.click_to_check_network)
        // The passed callback is bound to the error_desc link. The tv_refresh_btn tap still runs
        // handleErrorClick.
        error_desc.setOnSingleClickListener { errorButtonClick?.invoke() }
    }
}
