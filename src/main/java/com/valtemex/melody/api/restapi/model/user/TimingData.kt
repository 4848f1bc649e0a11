/*
 * Timing record where only createTime and effectiveTime can be reassigned; the ids and open stay
 * fixed.
 */
package com.valtemex.melody.api.restapi.model.user

/**
 * [createTime]创建时间
 * [open]是否开启定时发送
 * [postId]timing发送的作品id
 * [effectiveTime]定时发布时间
 * [spaceId]时光舱id
 */
class TimingData {
    var createTime: Long = 0L
    val open: Boolean = false
    val timingPostId: Long = 0L
    val postId: Long = 0L
    var effectiveTime: Long = 0L
    val spaceId: Long = 0L
    /**
     * Computed on every read as the negation of open.
     */
    val isClose: Boolean
        get() = !open
}
