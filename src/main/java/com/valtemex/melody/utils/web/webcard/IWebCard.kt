/*
 * Contract for card handlers: given a url and type, report success and the filled WebData through
 * the callback.
 */
package com.valtemex.melody.utils.web.webcard

import com.valtemex.melody.api.restapi.model.WebData
import java.io.IOException

interface IWebCard {
    /**
     * 处理网页卡片
     * @param callback 回调处理结果和WebData
     */
    @Throws(IOException::class)
    fun handleWebCard(url: String, type: String, callback: (Boolean, WebData) -> Unit)
}
