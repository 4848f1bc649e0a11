/*
 * Hands out one shared Flowable per key, created on first request.
 */
package com.valtemex.melody.utils.liveeventbus

object FlowEventBus {
    val map = HashMap<String, Flowable>()
    fun with(key: String): Flowable {
        if (map[key] == null) {
            map[key] = Flowable(key)
        }
        return map[key]!!
    }
}
