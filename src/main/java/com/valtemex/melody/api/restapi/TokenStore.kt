/*
 * A single process-wide ViewModelStore that is also its own owner, so ViewModels scoped to it are
 * shared by every caller.
 */
package com.valtemex.melody.api.restapi

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

object TokenStore: ViewModelStore(), ViewModelStoreOwner {
    override fun getViewModelStore(): ViewModelStore {
        return this
    }

    fun getStore(): TokenStore {
        return this
    }
}
