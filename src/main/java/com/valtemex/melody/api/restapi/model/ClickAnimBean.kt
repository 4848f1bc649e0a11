/*
 * Holds a style number and whether that style is currently chosen.
 */
package com.valtemex.melody.api.restapi.model

class ClickAnimBean {
    var style: Int = 0
    var isChoosed: Boolean = false
}
