/*
 * Wraps a nullable list of BlockedUserBean entries, which stays null until assigned.
 */
package com.valtemex.melody.api.restapi.model.detail

class BlockedUserListBean {
    /* 列表 */
    var list: List<BlockedUserBean>? = null
}
