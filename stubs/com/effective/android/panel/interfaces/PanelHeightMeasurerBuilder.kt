// Stand-in for PanelSwitchHelper's panel height DSL (com.effective.android.panel, not on Maven Central):
// the receiver of the block given to PanelSwitchHelper.Builder.addPanelHeightMeasurer (the app's
// PanelHeightMeasurerSetup): the height a panel opens at before the keyboard height is known.
package com.effective.android.panel.interfaces

class PanelHeightMeasurerBuilder {
    private var panelTriggerId: (() -> Int)? = null
    private var targetPanelDefaultHeight: (() -> Int)? = null
    private var synchronizeKeyboardHeight: (() -> Boolean)? = null

    /** The trigger view id of the panel this measurer is for. */
    fun getPanelTriggerId(block: () -> Int) {
        panelTriggerId = block
    }

    fun getTargetPanelDefaultHeight(block: () -> Int) {
        targetPanelDefaultHeight = block
    }

    /** Whether the panel takes the keyboard's height once it is known (default true). */
    fun synchronizeKeyboardHeight(block: () -> Boolean) {
        synchronizeKeyboardHeight = block
    }

    internal fun triggerId(): Int = panelTriggerId?.invoke() ?: -1
    internal fun defaultHeight(): Int = targetPanelDefaultHeight?.invoke() ?: 0
    internal fun followsKeyboard(): Boolean = synchronizeKeyboardHeight?.invoke() ?: true
}
