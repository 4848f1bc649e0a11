/*
 * Pairs a style code with static and animated resource ids, and the three-argument constructor
 * leaves the icon string empty.
 */
package com.valtemex.melody.api.restapi.model.detail

class JalmeRioBean {
    var icon: String = ""
    var style = 0
    var localIconRes  = 0
    var animatedIcon = 0

    constructor(
        type: Int, localIramge: Int, animatedIcon: Int
    ) {
        this.style = type
        this.localIconRes = localIramge
        this.animatedIcon = animatedIcon
    }

    constructor()
}
