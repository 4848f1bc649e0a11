/*
 * A no-op callback that the picture dialog uses when no change-picture action is set.
 */
package app.dialog.picture

object DefaultChangePicClick : () -> Unit {
    override fun invoke() {
    }
}
