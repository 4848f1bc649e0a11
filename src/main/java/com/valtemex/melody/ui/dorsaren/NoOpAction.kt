/*
 * A single shared callback that does nothing when invoked.
 */
package com.valtemex.melody.ui.dorsaren

object NoOpAction : () -> Unit {
    override fun invoke() {
    }

}
