// Stand-in for PanelSwitchHelper (com.effective.android.panel, not on Maven Central): switches the input
// area of a PanelSwitchLayout between the soft keyboard, one of its PanelViews (opened by the panel's
// trigger view) and nothing, and tells the listeners given to its Builder. The app's AutoHidePanel-
// RecyclerView and SzoneFragment close the keyboard and panels through it.
package com.effective.android.panel

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import com.effective.android.panel.interfaces.PanelHeightMeasurerBuilder
import com.effective.android.panel.interfaces.listener.OnKeyboardStateListener
import com.effective.android.panel.interfaces.listener.OnKeyboardStateListenerBuilder
import com.effective.android.panel.interfaces.listener.OnPanelChangeListenerBuilder
import com.effective.android.panel.interfaces.listener.OnViewClickListenerBuilder
import com.effective.android.panel.view.PanelSwitchLayout
import com.effective.android.panel.view.panel.PanelView

class PanelSwitchHelper private constructor(builder: Builder) {

    private val root: View = builder.root
    private val window: Window = builder.window
    private val layout: PanelSwitchLayout = findLayout(root)
        ?: throw IllegalStateException("PanelSwitchHelper needs a PanelSwitchLayout in the view tree")
    private val keyboardListeners = builder.keyboardListeners.toList()
    private val panelListeners = builder.panelListeners.toList()
    private val clickListeners = builder.clickListeners.toList()
    private val heightMeasurers = builder.heightMeasurers.toList()

    /** The panel showing, or null. */
    private var openPanel: PanelView? = null
    private var keyboardOpen = false

    init {
        layout.bindHelper(this, OnKeyboardStateListener { visible, height -> onKeyboardChange(visible, height) })
        for (panel in layout.panelViews) {
            val triggerId = panel.bindingTriggerViewId
            if (triggerId == View.NO_ID) continue
            root.findViewById<View>(triggerId)?.setOnClickListener { trigger ->
                clickListeners.forEach { it.clickBefore(trigger) }
                if (openPanel === panel) {
                    if (panel.isTriggerViewCanToggle) toKeyboardState()
                } else {
                    toPanelState(triggerId)
                }
            }
        }
    }

    fun isKeyboardState(): Boolean = keyboardOpen && openPanel == null

    fun isPanelState(): Boolean = openPanel != null

    fun isResetState(): Boolean = !keyboardOpen && openPanel == null

    /** Closes the keyboard or the open panel, as Back would; false when neither was open. */
    fun hookSystemBackByPanelSwitcher(): Boolean {
        if (isResetState()) return false
        resetState()
        return true
    }

    /** Closes the keyboard and any panel. */
    fun resetState() {
        val wasOpen = !isResetState()
        hideKeyboard()
        hidePanels()
        keyboardHidden()
        if (wasOpen) panelListeners.forEach { it.none() }
    }

    /**
     * Here no window frame changes when the keyboard comes or goes: the keyboard-state listeners hear of it when the
     * app asks for it (toKeyboardState) or hides it (resetState, toPanelState).
     */
    fun toKeyboardState() {
        hidePanels()
        // the app's input may stand outside the layout (the space page's comment bar): then the view it focused
        (layout.findEditText() ?: root.findFocus())?.let { edit ->
            edit.requestFocus()
            imm().showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT)
        }
        if (!keyboardOpen) keyboardListeners.forEach { it.onKeyboardChange(true, layout.keyboardHeight) }
        keyboardOpen = true
        panelListeners.forEach { it.keyboard() }
    }

    private fun keyboardHidden() {
        if (keyboardOpen) keyboardListeners.forEach { it.onKeyboardChange(false, 0) }
        keyboardOpen = false
    }

    /** Shows the panel whose trigger view has this id in place of the keyboard. */
    fun toPanelState(triggerViewId: Int) {
        val panel = layout.panelViews.firstOrNull { it.bindingTriggerViewId == triggerViewId } ?: return
        hideKeyboard()
        keyboardHidden()
        val height = panelHeight(triggerViewId)
        for (other in layout.panelViews) {
            if (other !== panel) other.visibility = View.GONE
        }
        val oldWidth = panel.width
        val oldHeight = panel.height
        val params = panel.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        params.height = height
        panel.layoutParams = params
        panel.visibility = View.VISIBLE
        openPanel = panel
        panelListeners.forEach { it.panel(panel) }
        panel.post {
            val portrait = panel.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE
            panelListeners.forEach { it.panelSize(panel, portrait, oldWidth, oldHeight, panel.width, panel.height) }
        }
    }

    private fun onKeyboardChange(visible: Boolean, height: Int) {
        keyboardListeners.forEach { it.onKeyboardChange(visible, height) }
        if (visible) {
            val hadPanel = openPanel != null
            hidePanels()
            if (!keyboardOpen || hadPanel) {
                keyboardOpen = true
                panelListeners.forEach { it.keyboard() }
            }
        } else if (keyboardOpen && openPanel == null) {
            keyboardOpen = false
            panelListeners.forEach { it.none() }
        }
    }

    private fun panelHeight(triggerViewId: Int): Int {
        val measurer = heightMeasurers.firstOrNull { it.triggerId() == triggerViewId }
        val keyboardHeight = layout.keyboardHeight
        if (keyboardHeight > 0 && (measurer == null || measurer.followsKeyboard())) return keyboardHeight
        val given = measurer?.defaultHeight() ?: 0
        if (given > 0) return given
        return (260 * root.resources.displayMetrics.density).toInt()
    }

    private fun hidePanels() {
        for (panel in layout.panelViews) panel.visibility = View.GONE
        openPanel = null
    }

    private fun hideKeyboard() {
        val token = layout.findEditText()?.windowToken ?: window.decorView.windowToken
        imm().hideSoftInputFromWindow(token, 0)
    }

    private fun imm(): InputMethodManager =
        root.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    class Builder private constructor(internal val window: Window, internal val root: View) {
        internal val keyboardListeners = mutableListOf<OnKeyboardStateListenerBuilder>()
        internal val panelListeners = mutableListOf<OnPanelChangeListenerBuilder>()
        internal val clickListeners = mutableListOf<OnViewClickListenerBuilder>()
        internal val heightMeasurers = mutableListOf<PanelHeightMeasurerBuilder>()

        constructor(activity: Activity) : this(activity.window, activity.window.decorView)

        /** For a fragment whose view holds the PanelSwitchLayout (build it once the view exists). */
        constructor(fragment: Fragment) : this(fragment.requireActivity().window, fragment.requireView())

        fun addKeyboardStateListener(block: OnKeyboardStateListenerBuilder.() -> Unit): Builder {
            keyboardListeners.add(OnKeyboardStateListenerBuilder().apply(block))
            return this
        }

        fun addPanelChangeListener(block: OnPanelChangeListenerBuilder.() -> Unit): Builder {
            panelListeners.add(OnPanelChangeListenerBuilder().apply(block))
            return this
        }

        fun addViewClickListener(block: OnViewClickListenerBuilder.() -> Unit): Builder {
            clickListeners.add(OnViewClickListenerBuilder().apply(block))
            return this
        }

        fun addPanelHeightMeasurer(block: PanelHeightMeasurerBuilder.() -> Unit): Builder {
            heightMeasurers.add(PanelHeightMeasurerBuilder().apply(block))
            return this
        }

        /** showKeyboard opens the keyboard on the content's EditText at once. */
        @JvmOverloads
        fun build(showKeyboard: Boolean = false): PanelSwitchHelper {
            val helper = PanelSwitchHelper(this)
            if (showKeyboard) root.post { helper.toKeyboardState() }
            return helper
        }
    }

    private companion object {
        fun findLayout(view: View): PanelSwitchLayout? {
            if (view is PanelSwitchLayout) return view
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    findLayout(view.getChildAt(i))?.let { return it }
                }
            }
            return null
        }
    }
}
