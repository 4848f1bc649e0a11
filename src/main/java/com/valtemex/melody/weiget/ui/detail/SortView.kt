/*
 * An image view that shows an ascending or descending icon. Every assignment to currentState runs
 * the setter, which calls updateUI, so toggleSortOrder and resetState change the picture only
 * through it. DEFAULT sets no image, leaving the last one shown.
 */
package com.valtemex.melody.weiget.ui.detail

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.valtemex.melody.R

class SortView : AppCompatImageView {

    // 缓存已查找的View
    private val viewCache = mutableMapOf<Int, View>()

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    enum class SortState {
        DEFAULT, SORT_ASC, SORT_DESC
    }

    /**
     * The setter does not run for this initial value, so no icon is set until the first
     * assignment.
     */
    var currentState: SortState = SortState.SORT_DESC
        set(value) {
            field = value
            updateUI()
        }

    private fun updateUI() {
        when (currentState) {
            SortState.SORT_ASC -> setImageResource(R.mipmap.ic_asc)
            SortState.SORT_DESC -> setImageResource(R.mipmap.ic_desc)
            else -> {}
        }
    }

    /**
     * Any state other than SORT_DESC, DEFAULT included, becomes SORT_ASC, so right after
     * resetState() this returns SORT_ASC.
     */
    fun toggleSortOrder(): SortState {
        if(currentState == SortState.SORT_DESC) {
            currentState = SortState.SORT_ASC
        } else {
            currentState = SortState.SORT_DESC
        }
        return currentState
    }

    // 清理缓存的方法
    fun clearViewCache() {
        viewCache.clear()
    }

    // 按id查找View，找到后缓存
    fun <T : View> findViewCached(id: Int): T? {
        return viewCache[id] as? T ?: findViewById<T>(id)?.also {
            viewCache[id] = it
        }
    }


    fun resetState() {
        currentState = SortState.DEFAULT
    }

}
