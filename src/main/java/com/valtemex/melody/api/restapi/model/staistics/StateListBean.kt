/*
 * Wraps a nullable list of StateBean entries, null until assigned.
 */
package com.valtemex.melody.api.restapi.model.staistics

class StateListBean {
    var list:List<StateBean>? = null
}
