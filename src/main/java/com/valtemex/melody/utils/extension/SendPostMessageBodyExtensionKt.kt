/*
 * Turns a message's JSON content into a SendPostMessageBody whose text also carries a localized
 * label for each media kind its type flags mark. A null string returns null. Parsing and the later
 * steps share one try block, so any exception is printed and the function returns contentBody as
 * it stood at that point. That is null if parsing threw, or the parsed body with only the labels
 * appended so far.
 */
@file:JvmName("SendPostMessageBodyExtensionKt")

package com.valtemex.melody.utils.extension

import com.valtemex.melody.MainApplication
import com.valtemex.melody.R
import com.valtemex.melody.api.restapi.requestbody.SendPostMessageBody
import com.google.gson.Gson
import com.valtemex.melody.utils.DimenUtil

/**
 * 解析消息内容, 并按内容类型追加文字描述
 *
 */
fun String?.handleContentToText(): SendPostMessageBody? {
    if (this == null) {
        return null
    }

    var contentBody: SendPostMessageBody? = null
    try {
        contentBody = Gson().fromJson(this, SendPostMessageBody::class.java)
        contentBody.audios?.let {
            if (it.isNotEmpty()) {
                // Only the first audio entry gets process set from its duration; any later entries
                // keep their parsed values.
                it[0].process = it[0].duration
            }
        }

        if (contentBody.text.isNullOrEmpty()) {
            // Text is set to a known empty value so the label appends below start from it rather
            // than from null.
            contentBody.text = ""
        }

        if (DimenUtil.hasFlag(contentBody.type, 1)) {
        }

        // Labels are appended in a fixed order: image, video, audio, then link. This does not
        // follow the numeric order of the flags, so a body with both image and video flags ends
        // with the image label and then the video label.
        if (DimenUtil.hasFlag(contentBody.type, 2)) {
            // 如果有 image, 追加图片描述
            contentBody.text += MainApplication.getInstance().getString(R.string.image_text)
        }
        if (DimenUtil.hasFlag(contentBody.type, 8)) {
            // 如果有 video, 追加视频描述
            contentBody.text += MainApplication.getInstance().getString(R.string.video)
        }
        if (DimenUtil.hasFlag(contentBody.type, 4)) {
            // 如果有 audio, 追加声音描述
            contentBody.text += MainApplication.getInstance().getString(R.string.audio)
        }

        if (DimenUtil.hasFlag(contentBody.type, 16)) {
            // 如果有 link, 追加链接描述
            contentBody.text += MainApplication.getInstance().getString(R.string.link)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return contentBody
}
