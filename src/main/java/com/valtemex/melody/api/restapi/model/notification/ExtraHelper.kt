package com.valtemex.melody.api.restapi.model.notification

import f.l.c.l_2

object ExtraHelper {

    /**
     * Overloads accept the extra either as l_2 or as a raw String.
     */
    public fun handleExtra(extra: l_2, componentType: String) {
    }

    public fun handleExtra(extra: String, componentType: String) {
    }

}
