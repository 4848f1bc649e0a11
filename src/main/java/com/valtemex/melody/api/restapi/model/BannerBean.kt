/*
 * Banner entry with an id plus text, cover and scheme strings that default to null.
 */
package com.valtemex.melody.api.restapi.model

class BannerBean {
    var id: Long = 0
    var text: String? = null
    var cover: String? = null
    var scheme: String? = null
}
