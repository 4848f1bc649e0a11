// Stand-in for PanelSwitchHelper's trigger listener (com.effective.android.panel, not on Maven Central;
// the app's renamed copy under panel.* extends it in panel.trigger.PanelTrigger): told when the view
// that opens a panel is clicked.
package panel.interfaces

import android.view.View

interface TriggerListener {
    fun onTrigger(triggerView: View)
}
