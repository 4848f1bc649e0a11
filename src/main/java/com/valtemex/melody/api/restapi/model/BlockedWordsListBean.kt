/*
 * Holds a nullable list of blocked word strings.
 */
package com.valtemex.melody.api.restapi.model

class BlockedWordsListBean {
    var list: List<String>? = null
}
