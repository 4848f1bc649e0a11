/*
 * Settings for a szone in which every field has a default: id defaults to 0, mode to 1, the rest
 * to null.
 */
package com.valtemex.melody.api.restapi.requestbody

/**
 * Only mode and applyId are var, so they alone can change after construction.
 */
data class SzoneCreateBody(
    val title: String? = null,
    val description: String? = null,
    val bgPicId: Long? = null,
    val id: Long = 0,
    var mode: Int = 1,
    var applyId: Long? = null,
    val bgPicPath: String? = null,
    val mainColor: Int? = null,
    val clickEffect: Int? = null,
    //字体
    val font: Int? = null,
    //点赞样式
    val jalmeRio: Int? = null,
    //文字框
    val textFrame: Long? = null,
    //屏幕特效
    val screenEffect: Int? = null,
    //封面类型: 0 封面图, 1 帖子背景
    val coverType: Int? = null
)
