/*
 * Receives an event as an untyped value that may be null.
 */
package com.valtemex.melody.utils.liveeventbus

interface FlowObserver {
    fun onEvent(any: Any?)
}
