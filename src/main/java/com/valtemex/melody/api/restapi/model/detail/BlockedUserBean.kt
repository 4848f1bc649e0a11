/*
 * Describes one blocked user, with id, slothId, avatar, nickname, avatar frame and expire time,
 * all non-null with zero or empty defaults.
 */
package com.valtemex.melody.api.restapi.model.detail

class BlockedUserBean {
    /* 用户ID */
    var userId: Long = 0

    /**
     * slothId
     */
    var slothId: String = ""

    /* 用户头像 */
    var avatar: String = ""

    /* 用户昵称 */
    var nickname: String = ""

    /* 用户头像挂件 */
    var avatarFrame: String = ""

    var expireTime: Long = 0
}
