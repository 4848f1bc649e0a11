/*
 * Gathers the room-creation fields into one data class, and none of them has a default. The first
 * eight are val and fixed at construction, though guestIds is a MutableList whose contents can
 * still change. The last four are var, so callers can change the flags, mode and welcome text
 * after building the body.
 */
package com.valtemex.melody.api.restapi.requestbody

data class CreateRoomBody(
    val columnId: Long,
    val topic: String,
    val desc: String,
    val materialId: Long,
    val beginTime: Long,
    val endTime: Long,
    val guestIds: MutableList<Long>,
    // 直播间参数字段
    val ext: String,
    /**
     * 男性广播是否可上麦，1-是，0-否
     */
    var maleAllowed: Int,
    /**
     * 欢迎语
     */
    var welcomeWords: String,
    /**
     * 直播间模式: 1-主播模式, 2-主持人模式, 3-连线宫格模式
     */
    var mode: Int,
    /**
     * 直播间是否为儿童模式, 1-是, 0-否
     */
    var kidAllowed: Int
)
