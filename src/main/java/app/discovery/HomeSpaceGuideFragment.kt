package app.discovery

import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.base.BaseFragment
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.utils.extension.setOnSingleClickListener

/**
 * One-time guide over the own public space page: a tip placed just below the header's action
 * buttons (their height is given by the host), closed with the confirm button.
 */
class HomeSpaceGuideFragment : BaseFragment() {

    private var actionButtonsHeight = 0
    private var onDismiss: (() -> Unit)? = null

    fun setActionButtonsHeight(height: Int) {
        actionButtonsHeight = height
    }

    fun setOnDismiss(action: () -> Unit) {
        onDismiss = action
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        val tip = requireView().findViewById<LinearLayout>(ViewIds.ll_space_guide)
        (tip.layoutParams as? FrameLayout.LayoutParams)?.let {
            it.topMargin = actionButtonsHeight
            tip.layoutParams = it
        }
        requireView().findViewById<TextView>(ViewIds.tv_guide_text).text =
            "这里是你的公开空间，可以管理空间、查看排行和分享给好友"
        requireView().findViewById<TextView>(ViewIds.tv_confirm).setOnSingleClickListener {
            onDismiss?.invoke()
        }
        // The dimmed background swallows clicks so the page below can't be used until dismissed.
        requireView().findViewById<ViewGroup>(ViewIds.cl_all).setOnSingleClickListener { }
    }

    override fun getLayoutId(): Int = R.layout.fragment_home_space_guide

    override fun getPageName(): String = "HomeSpaceGuideFragment"
}
