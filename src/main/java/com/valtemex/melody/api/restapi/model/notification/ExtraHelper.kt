package com.valtemex.melody.api.restapi.model.notification

import com.google.gson.JsonObject

object ExtraHelper {

    /**
     * Overloads accept the extra either as JsonObject or as a raw String.
     */
    public fun handleExtra(extra: JsonObject, componentType: String) {
    }

    public fun handleExtra(extra: String, componentType: String) {
    }

}
