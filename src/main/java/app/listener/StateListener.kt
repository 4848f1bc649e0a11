/*
 * Callback contract reporting per-index range, enabled and checked changes.
 */
package app.listener

interface StateListener {
    fun onRangeChanged(index: Int, range: Int)
    fun onEnabledChanged(enabled: Boolean)
    fun onCheckedChanged(checked: Boolean)
}
