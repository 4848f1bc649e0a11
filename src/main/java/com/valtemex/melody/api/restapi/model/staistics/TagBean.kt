/*
 * Pairs a nullable tagName with a nullable count; both start null.
 */
package com.valtemex.melody.api.restapi.model.staistics

class TagBean {
    var tagName: String? = null
    var count: Int? = null
}
