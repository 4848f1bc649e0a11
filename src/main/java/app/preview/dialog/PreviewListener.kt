/*
 * Callback through which a view reacts to integer state changes.
 */
package app.preview.dialog

interface PreviewListener {
    fun onStateChanged(state: Int)
}
