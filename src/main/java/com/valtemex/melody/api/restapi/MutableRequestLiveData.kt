/*
 * LiveData of WrapResult that lets an observer register success and error lambdas through a
 * builder DSL.
 */
package com.valtemex.melody.api.restapi

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

class MutableRequestLiveData<T> : MutableLiveData<WrapResult<T>> {

    constructor(value: T) : super(
        WrapResult(value)
    )

    constructor() : super()

    fun observeState(owner: LifecycleOwner, function: MutableRequestResultBuilder<T>.() -> Unit) {
        super.observe(owner) {
            // A fresh builder is made and the DSL reruns for each emission, so the lambdas set
            // there apply to that value only.
            val builder = MutableRequestResultBuilder<T>()

            // A success flag with a null result is treated as failure and goes to onUndone.
            if (it.isSuccess && it.result != null) {
                function(builder)
                builder.onDone(it.result!!)
            } else {
                function(builder)
                builder.onUndone(it.exception)
            }
        }
    }
}
