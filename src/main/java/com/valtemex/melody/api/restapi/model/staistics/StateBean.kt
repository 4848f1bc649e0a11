/*
 * Pairs a nullable stateId with a nullable count; both start null.
 */
package com.valtemex.melody.api.restapi.model.staistics

class StateBean {
    var stateId: Long? = null
    var count: Int? = null
}
