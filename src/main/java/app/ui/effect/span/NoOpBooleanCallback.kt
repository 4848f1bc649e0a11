/*
 * Shared callback that ignores its Boolean; the default resultCallback.
 */
package app.ui.effect.span

internal object NoOpBooleanCallback : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {}
}
