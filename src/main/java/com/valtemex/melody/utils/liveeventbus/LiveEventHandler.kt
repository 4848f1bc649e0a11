/*
 * Keeps callbacks in lists keyed by string and calls every callback registered under a key,
 * synchronously on the caller's thread, when a message is sent for that key.
 */
package com.valtemex.melody.utils.liveeventbus

object LiveEventHandler {

    private val listeners = HashMap<String, ArrayList<(Any?) -> Unit>>()

    fun registerListener(key: String, callback: (Any?) -> Unit) {
        if (listeners.containsKey(key)) {
            listeners[key]?.add(callback)
        } else {
            listeners[key] = arrayListOf(callback)
        }
    }

    fun unregisterListener(key: String, callback: (Any?) -> Unit) {
        if (listeners.containsKey(key)) {
            listeners[key]?.remove(callback)
        }
    }

    fun sendMsgImmediately(id: String, value: Any? = null) {
        // Iterates over a copy, so a callback can unregister itself during delivery; an unknown
        // key does nothing.
        listeners[id]?.toList()?.forEach {
            it(value)
        }
    }
}
