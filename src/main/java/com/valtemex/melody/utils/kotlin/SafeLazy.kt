package com.valtemex.melody.utils.kotlin

import app.base.viewmodel.MelodyBaseViewModel

/**
 * Wraps [initializer] in a [Lazy] with TypeParam [T].
 * If creating the [Lazy] fails, the error is printed and a [Lazy]
 * that creates [T] through its no-argument constructor is returned instead.
 *
 * @param initializer the function that produces the value.
 * @return a [Lazy] of [T].
 */
inline fun <reified T : MelodyBaseViewModel> safeLazy(noinline initializer: () -> T): Lazy<T> =
    runCatching {
        lazy(initializer)
    }.getOrElse {
        it.printStackTrace()
        // This fallback uses reflection, so T needs a no-argument constructor. The given
        // initializer is then never called.
        lazy { T::class.java.newInstance() }
    }
