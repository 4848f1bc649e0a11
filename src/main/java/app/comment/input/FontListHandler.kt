/*
 * Chooses the font EditPzoneFragment displays once the font list loads: a default entry is
 * prepended, the list is searched for the font whose fileUrl equals getDefaultFontUrl(), and the
 * match or a fresh default font goes to updateFontStyle.
 */
package app.comment.input

import com.valtemex.melody.api.restapi.model.FontListBean
import app.comment.input.EditPzoneFragment

class FontListHandler(
    private val fragment: EditPzoneFragment
) : (FontListBean) -> Unit {
    override fun invoke(fontList: FontListBean) {
        applyFontList(fontList)
    }

    private fun applyFontList(fontList: FontListBean) {
        val mutableList = fontList.list?.toMutableList()
        // When the server sends no list, nothing is prepended or searched, and the fallback branch
        // below runs.
        if (mutableList != null) {
            val font = FontListBean.FontBean()
            font.default = true
            font.owned = true
            mutableList.add(0, font)
        }

        /**
         * 当前用着的字体
         */
        var currentFont: FontListBean.FontBean? = null
        if (mutableList != null) {
            val defaultFont: FontListBean.FontBean? = mutableList.firstOrNull { font: FontListBean.FontBean ->
                font.fileUrl == fragment.getDefaultFontUrl()
            }
            currentFont = defaultFont
        }
        if (currentFont == null) {
            /**
             * 设置默认字体
             */
            val font = FontListBean.FontBean()
            font.default = true
            fragment.updateFontStyle(font)
        } else {
            fragment.updateFontStyle(currentFont)
        }

    }
}
