/*
 * Optional name-and-avatar pair. isSetAlias is true only when both are non-null, and toUserBean
 * copies them into a new UserBean as nickname and avatar.
 */
package com.valtemex.melody.api.restapi.model

class Alias {
    var name: String? = null
    var avatar: String? = null
    val isSetAlias: Boolean
        get() = name != null && avatar != null

    fun toUserBean(): UserBean {
        val userBean: UserBean = UserBean()
        userBean.nickname = name
        userBean.avatar = avatar
        return userBean
    }
}
