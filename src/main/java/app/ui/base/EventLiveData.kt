package app.ui.base

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * MutableLiveData for one-shot results (a send, a like, a delete). An observer only receives the
 * values set after it started observing, so a page that observes again, for example after its
 * view is recreated, does not handle an old result a second time.
 */
open class EventLiveData<T> : MutableLiveData<T>() {

    // Counts every value set; each wrapper remembers the last count it delivered.
    private var version = 0

    private val wrappers = HashMap<Observer<in T>, Observer<T>>()

    override fun setValue(value: T) {
        // postValue ends up here on the main thread as well.
        version++
        super.setValue(value)
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, wrap(observer))
    }

    override fun observeForever(observer: Observer<in T>) {
        super.observeForever(wrap(observer))
    }

    override fun removeObserver(observer: Observer<in T>) {
        // Called with either the caller's observer or the wrapper LiveData stores.
        val wrapper = wrappers.remove(observer)
        if (wrapper != null) {
            super.removeObserver(wrapper)
        } else {
            wrappers.entries.firstOrNull { it.value === observer }?.let { wrappers.remove(it.key) }
            super.removeObserver(observer)
        }
    }

    private fun wrap(observer: Observer<in T>): Observer<T> {
        wrappers[observer]?.let { return it }
        val wrapper = object : Observer<T> {
            // The value already held when observing starts is skipped.
            private var seenVersion = version

            override fun onChanged(t: T) {
                if (seenVersion < version) {
                    seenVersion = version
                    observer.onChanged(t)
                }
            }
        }
        wrappers[observer] = wrapper
        return wrapper
    }
}
