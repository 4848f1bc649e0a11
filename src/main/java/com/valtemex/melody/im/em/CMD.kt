/*
 * Action strings that CmdMsgProcessor compares against a command message's action to pick its
 * handler.
 */
package com.valtemex.melody.im.em

const val TIMING_MSG = "timing_post"
//上传日志文件
const val UPLOAD_LOGS = "upload_logs"
//授予勋章
const val GRANT_MEDAL = "grant_medal"
// 通知推送消息
const val NOTIFICATION_PUSH = "notification_push"

// 空间；通知到来红点
const val RED_DOT = "red_dot"

const val SPACE_REFRESH = "space_refresh"
