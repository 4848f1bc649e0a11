/*
 * Registers one handler per reward-video stage: start, finish, cancel, error.
 */
package com.valtemex.melody.utils.ad

interface AdCallback{
    fun onAdStartPlay(callback:()->Unit)
    fun onAdFinishPlay(callback:()->Unit)
    fun onAdCancel(callback:()->Unit)
    fun onAdError(callback:()->Unit)
}
