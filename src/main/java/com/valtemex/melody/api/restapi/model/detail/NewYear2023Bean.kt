/*
 * Wraps a single nullable string value, which stays null until assigned.
 */
package com.valtemex.melody.api.restapi.model.detail

class NewYear2023Bean {
    var value: String? = null
}
