/*
 * Holds an icon string, a style code and a count, and the two-argument constructor leaves icon
 * empty.
 */
package com.valtemex.melody.api.restapi.model.detail

class InteractJalmeRioBean {
    var icon: String = ""

    var style = 0

    var num: Long = 0

    constructor(
        count: Long, type: Int
    ) {
        this.num = count
        this.style = type
    }

    constructor()
}
