/*
 * Contract for one clipboard behaviour: a regex that must match the whole text, plus a handler for
 * that text.
 */
package com.valtemex.melody.utils.ui.clipboard

interface  ClipAction {


    /**
     * 识别剪切板内容的正则
     */
    val pattern: String

    /**
     * 正则匹配成功，剪切板内容确实属于该Action之后被调用
     * 传入剪切板中的全部字符串
     */
    fun handle(clipboardContent: String)
}
