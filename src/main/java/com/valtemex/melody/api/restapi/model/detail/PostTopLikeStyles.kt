/*
 * Wraps a nullable list whose InteractJalmeRioBean elements may themselves be null.
 */
package com.valtemex.melody.api.restapi.model.detail

class PostTopLikeStyles {
    var list: List<InteractJalmeRioBean?>? = null
}
