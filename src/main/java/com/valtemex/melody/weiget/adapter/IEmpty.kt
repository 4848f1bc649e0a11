/*
 * Contract that a list screen calls to switch its placeholder between empty and load-error states.
 */
package com.valtemex.melody.weiget.adapter

interface IEmpty {
    /** 空数据 */
    fun showEmpty()

    /** 获取数据失败 */
    fun showError(errorText: String = "")

    /**显示空刷新按钮*/
    fun showEmptyBtn(show:Boolean)

    fun showErrorBtn(show:Boolean)

    fun showEmptyText(show: Boolean)

    fun rearrangePos()
}
