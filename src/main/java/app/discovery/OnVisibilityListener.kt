/*
 * Callback telling a listener that something became visible or hidden.
 */
package app.discovery

interface OnVisibilityListener {
    fun onVisibilityChanged(visible: Boolean)
}
