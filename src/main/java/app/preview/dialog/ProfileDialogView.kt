/*
 * Profile card shown for dialog types 7 and 10: it inflates one layout as its only child, and
 * loadData writes the current user's avatar, nickname, active days and two simplified counts into
 * its child views. Those views come from an id cache that fills on the first lookup, so later
 * loadData calls on the instance the factory reuses skip the searches.
 */
package app.preview.dialog

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.utils.NumberUtils
import com.valtemex.melody.utils.extension.loadAvatar

class ProfileDialogView : FrameLayout, PreviewListener, DataLoadable {
    /**
     * 弹窗 View 的缓存
     */
    val viewCache = mutableMapOf<Int, View>()

    constructor(context: Context) : super(context) {
        addView(inflate(context, R.layout.layout_preview_profile_dialog, null))
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        addView(inflate(context, R.layout.layout_preview_profile_dialog, null))
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        addView(inflate(context, R.layout.layout_preview_profile_dialog, null))
    }

    /**
     * Each id must exist in the layout with the widget type it is cast to, or the cast throws; a
     * missing space or ideaNum shows as 0.
     */
    override fun loadData() {
        val userInfo = AccountManager.getCurrentUserInfo()
        (findCachedView(ViewIds.iv_avatar) as ImageView).loadAvatar(userInfo.avatar)
        (findCachedView(ViewIds.tv_name) as TextView).text = userInfo.nickname
        (findCachedView(ViewIds.tv_active) as TextView).text = userInfo.activeDays.toString()
        (findCachedView(ViewIds.tv_subscribe_count) as TextView).text =
            NumberUtils.simplifyNumber(userInfo.subscribedSpaceNum.toLong())
        (findCachedView(ViewIds.tv_post_count) as TextView).text =
            NumberUtils.simplifyNumber(userInfo.space?.ideaNum?.toLong() ?: 0L)
    }

    override fun onStateChanged(state: Int) {

    }

    fun findCachedView(id: Int): View? {
        return viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }
    }

    fun clearCache() {
        viewCache.clear()
    }
}
