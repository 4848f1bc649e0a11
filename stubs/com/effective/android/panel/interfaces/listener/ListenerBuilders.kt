// Stand-in for PanelSwitchHelper's listener DSL (com.effective.android.panel, not on Maven Central): the
// receivers of the blocks given to PanelSwitchHelper.Builder (the app's ViewClickListenerSetup,
// KeyboardStateListener, PanelSelectionListener, PanelSizeChangeListener, PanelNoneSelectedListener).
package com.effective.android.panel.interfaces.listener

import android.view.View
import com.effective.android.panel.view.panel.IPanelView

class OnKeyboardStateListenerBuilder : OnKeyboardStateListener {
    private var onKeyboardChange: ((visible: Boolean, height: Int) -> Unit)? = null

    override fun onKeyboardChange(visible: Boolean, height: Int) {
        onKeyboardChange?.invoke(visible, height)
    }

    fun onKeyboardChange(block: (visible: Boolean, height: Int) -> Unit) {
        onKeyboardChange = block
    }
}

class OnPanelChangeListenerBuilder {
    private var onKeyboard: (() -> Unit)? = null
    private var onNone: (() -> Unit)? = null
    private var onPanel: ((panel: IPanelView?) -> Unit)? = null
    private var onPanelSizeChange: ((panel: IPanelView?, portrait: Boolean, oldWidth: Int, oldHeight: Int, width: Int, height: Int) -> Unit)? = null

    /** The keyboard took the place of any panel. */
    fun onKeyboard(block: () -> Unit) {
        onKeyboard = block
    }

    /** Neither keyboard nor panel shows any more. */
    fun onNone(block: () -> Unit) {
        onNone = block
    }

    fun onPanel(block: (panel: IPanelView?) -> Unit) {
        onPanel = block
    }

    fun onPanelSizeChange(block: (panel: IPanelView?, portrait: Boolean, oldWidth: Int, oldHeight: Int, width: Int, height: Int) -> Unit) {
        onPanelSizeChange = block
    }

    internal fun keyboard() = onKeyboard?.invoke()
    internal fun none() = onNone?.invoke()
    internal fun panel(panel: IPanelView?) = onPanel?.invoke(panel)
    internal fun panelSize(panel: IPanelView?, portrait: Boolean, oldWidth: Int, oldHeight: Int, width: Int, height: Int) =
        onPanelSizeChange?.invoke(panel, portrait, oldWidth, oldHeight, width, height)
}

class OnViewClickListenerBuilder {
    private var onClickBefore: ((view: View?) -> Unit)? = null

    /** Runs before a trigger view's click switches panels. */
    fun onClickBefore(block: (view: View?) -> Unit) {
        onClickBefore = block
    }

    internal fun clickBefore(view: View?) = onClickBefore?.invoke(view)
}
