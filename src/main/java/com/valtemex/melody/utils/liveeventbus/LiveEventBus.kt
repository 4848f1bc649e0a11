package com.valtemex.melody.utils.liveeventbus

import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.TimeUnit

/**
 * Event bus by string key (keys: LiveEventBusId). Each key's events go through the Flowable that
 * FlowEventBus keeps for it.
 */
object LiveEventBus {

    @JvmStatic
    fun get(): LiveEventBus = this

    fun with(key: String): Observable<Any> = FlowEventBus.with(key)

    /**
     * Drops these keys from the bus, with the observers registered on them.
     */
    fun removeKeyArr(keys: List<String>) {
        keys.forEach { FlowEventBus.map.remove(it) }
    }

    interface Observable<T> {
        fun observe(owner: LifecycleOwner, observer: EventObserver<in T>)

        fun observeForever(observer: EventObserver<in T>)

        fun removeObserver(observer: EventObserver<in T>)

        fun set()

        fun post()

        fun postValue(value: T)

        fun setValue(value: T?)

        fun postValueDelay(value: T?, delay: Long)

        fun postValueDelay(value: T?, delay: Long, unit: TimeUnit?)

        fun observeSticky(owner: LifecycleOwner, observer: EventObserver<T>)

        fun observeStickyForever(observer: EventObserver<in T>)
    }

    fun interface EventObserver<in T> {
        fun onChanged(t: T?)
    }
}
