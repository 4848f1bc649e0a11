// Stand-in for PanelSwitchHelper's content container logic (com.effective.android.panel, not on Maven
// Central), under the panel.* name of the app's renamed copy: what RelativeContentContainer delegates to.
// A touch going down in the auto reset area (the whole container when none is named) closes the
// keyboard and any panel, unless it lands on the EditText; dispatchScroll moves the content views.
package panel.container

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.annotation.IdRes
import com.effective.android.panel.view.PanelSwitchLayout
import panel.interfaces.ContentScrollMeasurer

class ContentContainerImpl(
    private val viewGroup: ViewGroup,
    private val autoReset: Boolean,
    @IdRes private val editTextId: Int,
    @IdRes private val resetViewId: Int
) : ContentContainer {

    private var contentState = 0

    private val inputAction = object : IInputAction {
        private val placeholder = View(viewGroup.context)
        override fun getInputView(): View = placeholder
    }

    private val resetAction = object : IResetAction {
        private val rect = Rect()

        override fun handleTouchEvent(event: MotionEvent?): Boolean = false

        override fun handleDispatchTouchEvent(ev: MotionEvent?, consumed: Boolean): Boolean {
            if (!autoReset || ev == null || ev.actionMasked != MotionEvent.ACTION_DOWN) return false
            if (isOn(getExitText(), ev)) return false
            val area = if (resetViewId != View.NO_ID) viewGroup.findViewById<View>(resetViewId) else viewGroup
            if (area == null || !isOn(area, ev)) return false
            findSwitchLayout()?.requestReset()
            // The touch still goes on to the content.
            return false
        }

        private fun isOn(view: View?, ev: MotionEvent): Boolean {
            if (view == null || !view.isShown) return false
            view.getGlobalVisibleRect(rect)
            return rect.contains(ev.rawX.toInt(), ev.rawY.toInt())
        }
    }

    private fun findSwitchLayout(): PanelSwitchLayout? {
        var parent = viewGroup.parent
        while (parent != null) {
            if (parent is PanelSwitchLayout) return parent
            parent = parent.parent
        }
        return null
    }

    override fun getExitText(): EditText? =
        if (editTextId == View.NO_ID) null else viewGroup.findViewById(editTextId)

    override fun getInputActionImpl(): IInputAction = inputAction

    override fun getResetActionImpl(): IResetAction = resetAction

    override fun getContentView(id: Int): View? = viewGroup.findViewById(id)

    /** The last state the helper gave (0 when none), kept for the container. */
    override fun setContentState(state: Int) {
        contentState = state
    }

    override fun dispatchScroll(
        offsetX: Int, offsetY: Int, maxScrollX: Int, maxScrollY: Int,
        contentScrollMeasurers: MutableList<ContentScrollMeasurer>, duration: Int, scroll: Boolean, triggerViewClickable: Boolean
    ) {
        for (i in 0 until viewGroup.childCount) {
            val child = viewGroup.getChildAt(i)
            if (child === inputAction.getInputView()) continue
            val measurer = contentScrollMeasurers.firstOrNull { it.getScrollViewId() == child.id }
            val distance = if (!scroll) 0 else measurer?.getScrollDistance(offsetY) ?: offsetY
            child.animate().translationY(-distance.toFloat()).setDuration(duration.toLong()).start()
        }
    }
}
