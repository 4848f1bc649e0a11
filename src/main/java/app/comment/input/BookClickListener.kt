/*
 * Shared callback object whose invoke does nothing.
 */
package app.comment.input

internal object BookClickListener : () -> Unit {
    override fun invoke() {
    }
}
