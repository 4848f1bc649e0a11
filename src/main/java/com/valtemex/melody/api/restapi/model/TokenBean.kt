/*
 * Carries one nullable token string, which is null until set.
 */
package com.valtemex.melody.api.restapi.model

class TokenBean {
    var token: String? = null
}
