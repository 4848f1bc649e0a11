/*
 * Wrapper holding a nullable list of AvatarBean entries.
 */
package com.valtemex.melody.api.restapi.model

class AvatarListBean {
    var list: List<AvatarBean>? = null
}
