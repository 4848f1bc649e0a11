/*
 * Asks the API whether an emoji group has updates, passing the caller's body on unchanged.
 */
package app.detail.net

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.model.EmojiGroupVersionBean
import com.valtemex.melody.api.restapi.requestbody.EmojiGroupVersionBody
import com.valtemex.melody.utils.extension.dataConvert

/**
 * The type argument makes dataConvert yield an EmojiGroupVersionBean.
 */
internal suspend fun emojiVersionCheckCall(body: EmojiGroupVersionBody) =
    RequestManager.getInstance().apiService.checkEmojiGroupUpdate(body).dataConvert<EmojiGroupVersionBean>()
