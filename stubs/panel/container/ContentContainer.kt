// Stand-in for PanelSwitchHelper's content container interface (com.effective.android.panel, not on Maven
// Central), under the panel.* name of the app's renamed copy (panel.container.RelativeContentContainer
// implements it): the content part of a PanelSwitchLayout, with its EditText.
package panel.container

import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.annotation.IdRes
import panel.interfaces.ContentScrollMeasurer

interface ContentContainer {

    /** The EditText the keyboard types into. */
    fun getExitText(): EditText?

    fun getInputActionImpl(): IInputAction

    fun getResetActionImpl(): IResetAction

    fun getContentView(@IdRes id: Int): View?

    fun setContentState(state: Int)

    /**
     * Moves the content by offsetY (scroll true) or back (scroll false) over duration ms; views named by a
     * measurer move by the measurer's distance instead.
     */
    fun dispatchScroll(
        offsetX: Int, offsetY: Int, maxScrollX: Int, maxScrollY: Int,
        contentScrollMeasurers: MutableList<ContentScrollMeasurer>, duration: Int, scroll: Boolean, triggerViewClickable: Boolean
    )
}

/** The container's input placeholder, added to it as its first child. */
interface IInputAction {
    fun getInputView(): View
}

/** Closes the keyboard and panels when the user touches the content (the auto reset area). */
interface IResetAction {
    fun handleTouchEvent(event: MotionEvent?): Boolean

    fun handleDispatchTouchEvent(ev: MotionEvent?, consumed: Boolean): Boolean
}
