/*
 * Category tab; the no-arg constructor keeps name empty, id zero and both flags false.
 */
package com.valtemex.melody.api.restapi.model

class CategoryBean {
    var name: String? = ""
    var id: Long = 0
    var main: Boolean = false
    var showgame: Boolean = false

    constructor()

    /**
     * Leaves showgame false, since only name, id and main are taken.
     */
    constructor(name: String?, id: Long, main: Boolean) {
        this.name = name
        this.id = id
        this.main = main
    }
}
