package com.valtemex.melody.utils

/**
 * Int 位标记操作，用于内容类型（1 文字、2 图片、4 音频、8 视频、16 链接）
 */

/** 是否含有 flag 的全部位 */
fun Int.hasFlag(flag: Int): Boolean = DimenUtil.hasFlag(this, flag)

/** 加上 flag 的位；已有时不变 */
fun Int.setFlag(flag: Int): Int = this or flag
