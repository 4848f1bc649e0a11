/*
 * Holds a style code, a count and a local resource id, all defaulting to zero.
 */
package com.valtemex.melody.api.restapi.model.detail

class LikeResult {
    var style = 0
    var num: Long = 0
    var localRes = 0

    constructor(style: Int, num: Long, localRes: Int) {
        this.style = style
        this.num = num
        this.localRes = localRes
    }

    constructor()
}
