/*
 * Shows a bottom-docked guide dialog on the home screen whose fake create button hands a tap to
 * the caller's onCreateAction. Callers set onCreateAction and open it with showNow, which sizes
 * the window and logs an impression. onViewReady then pads the root above the navigation bar and
 * wires the button to run the action, log a click and dismiss.
 */
package app.share.space

import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import app.ui.base.BaseDialogFragment
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.NavigationBarUtil
import com.valtemex.melody.utils.RomUtils
import com.valtemex.melody.utils.extension.setOnSingleClickListenerWithAnim
import com.valtemex.melody.utils.tracking.TrackingEvent
import com.valtemex.melody.utils.tracking.TrackingHelper
import com.valtemex.melody.weiget.HomeCreateButton
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.ktx.navigationBarHeight

/**
 * 首页生成按钮引导弹窗
 */

class CreateGuideDialog : BaseDialogFragment() {

    var onCreateAction: () -> Unit = { }
    override fun getLayoutId(): Int {
        return R.layout.dialog_guide_create
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        // Both branches pad the root's bottom by a navigation bar height plus the same
        // com.valtemex.melody.utils.DimenUtil.dpToPx(16) offset, so the button sits above the bar.
        if (RomUtils.isMiui()) {
            val immersionBar = ImmersionBar.with(this)
            requireView().findViewById<ConstraintLayout>(ViewIds.root).setPadding(
                0,
                0,
                0,
                this.navigationBarHeight + com.valtemex.melody.utils.DimenUtil.dpToPx(16)
            )
            immersionBar.init()
        } else {
            //自己适配沉浸式导航栏在全面屏手机上
            val root = requireView().findViewById<ViewGroup>(ViewIds.root)
            // Without a host activity this returns from onViewReady, so the button below never
            // gets its click listener either.
            val hostActivity = activity ?: return
            root.setPadding(
                0,
                0,
                0,
                NavigationBarUtil.getNavigationBarHeight(hostActivity) + com.valtemex.melody.utils.DimenUtil.dpToPx(16)
            )
        }

        requireView().findViewById<HomeCreateButton>(ViewIds.hcb_fake).setOnSingleClickListenerWithAnim {
            onCreateAction.invoke()
            trackClickRecommendGuide()
            // The action and the click event run before dismissal; the state-loss variant still
            // dismisses after the host has saved its state.
            dismissAllowingStateLoss()
        }
    }

    /**
     * Makes the window screen-wide, as tall as its content, docked to the bottom, with a
     * transparent background and no decor padding; it needs an existing dialog, so showNow calls
     * it.
     */
    private fun configureDialogWindow() {
        dialog?.setCancelable(true)
        dialog?.window?.let {
            it.setBackgroundDrawableResource(R.drawable.bg_drawable_dialog_transparent)
            it.decorView.setPadding(0, 0, 0, 0)
            val params = it.attributes
            params.width = DisplayUtil.getScreenWidth(requireContext())
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.attributes = params
            it.setGravity(Gravity.BOTTOM)
        }
    }

    private fun trackClickRecommendGuide() {
        TrackingHelper.event(TrackingEvent.CLICK_HOME_FIRST_RECOMMEND_GUIDE).track()
    }

    private fun trackImpRecommendGuide() {
        TrackingHelper.event(TrackingEvent.IMP_HOME_FIRST_RECOMMEND_GUIDE).track()
    }

    /**
     * super.showNow commits the fragment synchronously, so the dialog window exists here; a dialog
     * opened any other way gets neither this window setup nor the impression event.
     */
    override fun showNow(manager: FragmentManager, tag: String?) {
        super.showNow(manager, tag)
        configureDialogWindow()
        trackImpRecommendGuide()
    }
}
