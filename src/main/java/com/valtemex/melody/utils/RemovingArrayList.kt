/*
 * ArrayList whose added elements are removed again after timeout milliseconds by a coroutine on
 * the main dispatcher; release cancels the removals still pending.
 */
package com.valtemex.melody.utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RemovingArrayList<E>(private val timeout:Long): java.util.ArrayList<E>() {
    private val jobs = ArrayList<Job>()

    override fun add(element: E): Boolean {
        val removalJob = GlobalScope.launch(Dispatchers.Main) {
            delay(timeout)
            // remove drops the first equal element, so with duplicates one add's timer may take
            // out another copy.
            remove(element)
        }
        // Pruning finished jobs stops the list growing with every add.
        jobs.removeAll { it.isCompleted }
        jobs.add(removalJob)
        return super.add(element)
    }

    override val size: Int
        get() = super.size

    fun release(){
        jobs.forEach {
            if(!it.isCancelled) it.cancel()
        }
    }

    override fun removeAt(index: Int): E {
        return super.removeAt(index)
    }
}
