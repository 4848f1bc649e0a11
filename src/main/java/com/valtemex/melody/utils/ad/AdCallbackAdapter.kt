/*
 * Each register method stores its handler in the same-named property, replacing any earlier one;
 * ADManager invokes the properties directly, and unregistered ones stay no-op lambdas.
 */
package com.valtemex.melody.utils.ad

open class AdCallbackAdapter : AdCallback{

    var onAdStartPlay:()->Unit={}
    var onAdFinishPlay:()->Unit={}
    var onAdCancel:()->Unit={}
    var onAdError:()->Unit={}

    override fun onAdCancel(callback: () -> Unit) {
        onAdCancel=callback
    }

    override fun onAdError(callback: () -> Unit) {
        onAdError=callback
    }

    override fun onAdFinishPlay(callback: () -> Unit) {
        onAdFinishPlay=callback
    }

    override fun onAdStartPlay(callback: () -> Unit) {
        onAdStartPlay=callback
    }

}
