/*
 * A trigger listener that also reports its bound view id, enabled state and showing state.
 */
package panel.trigger

import androidx.annotation.IdRes
import panel.interfaces.TriggerListener

interface PanelTrigger : TriggerListener {

    fun isTriggerEnabled(): Boolean

    @IdRes
    fun getBindingTriggerViewId(): Int

    fun isShowing(): Boolean

}
