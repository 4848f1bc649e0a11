/*
 * Delivers events for one key to observers bound to a lifecycle. observe adds an observer to a
 * shared list and drops it when its owner is destroyed. post and postValue take a snapshot of that
 * list on a background coroutine and call each observer's onChanged on the main thread. The list
 * is used across threads, so every read and write synchronizes on the list itself.
 */
package com.valtemex.melody.utils.liveeventbus

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class Flowable(val key: String) : LiveEventBus.Observable<Any> {
    /**
     * Guarded by synchronizing on itself; adding the same observer twice makes it receive each
     * post twice.
     */
    val observers = arrayListOf<LiveEventBus.EventObserver<Any>>()

    override fun observe(owner: LifecycleOwner, observer: LiveEventBus.EventObserver<in Any>) {
        synchronized(observers) { observers.add(observer) }
        // On ON_DESTROY this callback unregisters itself and the observer, so later snapshots no
        // longer include it; deliveries already launched may still arrive.
        owner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    // Any exception thrown during removal is swallowed.
                    runCatching {
                        owner.lifecycle.removeObserver(this)
                        synchronized(observers) { observers.remove(observer) }
                    }
                }
            }
        })
    }

    override fun observeForever(observer: LiveEventBus.EventObserver<in Any>) {

    }

    override fun removeObserver(observer: LiveEventBus.EventObserver<in Any>) {

    }

    override fun set() {

    }

    override fun post() {
        GlobalScope.launch {
            flow {
                // Walks a copy taken under the lock, so observers added or removed meanwhile
                // do not break the walk.
                runCatching {
                    synchronized(observers) { observers.toList() }.forEach { emit(it) }
                }
            }.collect {
                // Each observer gets its own main-thread coroutine, so post returns at once and
                // onChanged runs later with null.
                GlobalScope.launch(Dispatchers.Main) {
                    it.onChanged(null)
                }
            }
        }
    }

    override fun postValue(value: Any) {
        GlobalScope.launch {
            flow {
                runCatching {
                    synchronized(observers) { observers.toList() }.forEach { emit(it) }
                }
            }.collect {
                // Delivery works as in post, except that each observer receives value instead of
                // null.
                GlobalScope.launch(Dispatchers.Main) {
                    it.onChanged(value)
                }
            }
        }
    }

    override fun setValue(value: Any?) {

    }

    override fun postValueDelay(value: Any?, delay: Long) {

    }

    override fun postValueDelay(value: Any?, delay: Long, unit: TimeUnit?) {

    }

    override fun observeSticky(owner: LifecycleOwner, observer: LiveEventBus.EventObserver<Any>) {

    }

    override fun observeStickyForever(observer: LiveEventBus.EventObserver<in Any>) {

    }

}
