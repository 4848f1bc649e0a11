/*
 * Casts each observed value to WrapResult, so any other type throws ClassCastException.
 */
package com.valtemex.melody.ui.home

import androidx.lifecycle.Observer
import com.valtemex.melody.api.restapi.WrapResult

class SuccessCheckObserver<T> : Observer<T> {

    override fun onChanged(t: T) {
        if ((t as WrapResult<*>).isSuccess) { }
    }

}
