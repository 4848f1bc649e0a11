/*
 * Callback contract reporting an action string for a view, or a cancellation.
 */
package app.dialog2

import android.view.View

interface ViewActionListener {
    fun onViewAction(view: View, action: String)
    fun onCancel()
}
