package app.ui.base

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.valtemex.melody.weiget.ui.appointment.InterceptCoordinatorLayout

/**
 * Screen whose content sits in a bottom sheet: the page can be dragged down to close it. The
 * subclass gives its layout through getContentLayoutId; BaseActivity2 inflates it into R.id.root
 * and doInit moves it into the sheet, so subclasses call super.doInit() before anything else.
 */
abstract class BaseBottomSheetActivity : BaseActivity2() {

    lateinit var behavior: BottomSheetBehavior<View>

    private var coordinator: InterceptCoordinatorLayout? = null

    abstract fun getContentLayoutId(): Int

    override fun setLayoutId(): Int {
        return getContentLayoutId()
    }

    override fun doInit() {
        super.doInit()
        val root = findViewById<FrameLayout>(com.valtemex.melody.R.id.root)
        // BaseActivity2 added the content as the last child of root.
        val content = root.getChildAt(root.childCount - 1)
        root.removeView(content)

        behavior = BottomSheetBehavior<View>()
        behavior.isHideable = true
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // 下滑收起即关闭页面
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    finish()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })

        val layout = InterceptCoordinatorLayout(this)
        val params = CoordinatorLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        params.behavior = behavior
        layout.addView(content, params)
        root.addView(
            layout,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        coordinator = layout
    }

    /**
     * While blocked, the sheet does not take touches away from the content (for example while an
     * input panel is open), so the page cannot be dragged down by accident.
     */
    fun setInterceptBlocked(blocked: Boolean) {
        coordinator?.shouldNotIntercept = blocked
        if (this::behavior.isInitialized) {
            behavior.isDraggable = !blocked
        }
    }
}
