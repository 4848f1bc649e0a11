/*
 * A no-op callback that the picture dialog uses when no view-picture action is set.
 */
package app.dialog.picture

object DefaultWatchPicClick : () -> Unit {
    override fun invoke() {
    }
}
