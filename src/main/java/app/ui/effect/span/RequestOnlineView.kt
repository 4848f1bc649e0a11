/*
 * Inflates a layout holding two image views and fills them with avatar images for the current user
 * and the host from two string sources passed in by the caller.
 */
package app.ui.effect.span

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.pelroza.space.R
import com.valtemex.melody.utils.extension.loadAvatar

class RequestOnlineView : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    init {
        addView(View.inflate(context, R.layout.layout_request_online, null))
    }

    private val views = mutableMapOf<Int, View>()

    /**
     * Both views are looked up and cast directly, so a layout missing either id makes this throw
     * before or after the first avatar has been loaded.
     */
    fun loadAvatars(myAvatar: String, hostAvatar: String) {
        val myAvatarView = findCachedView(com.valtemex.melody.R.id.iv_my_avatar) as ImageView
        myAvatarView.loadAvatar(myAvatar)

        val hostAvatarView = findCachedView(com.valtemex.melody.R.id.iv_host_avatar) as ImageView
        hostAvatarView.loadAvatar(hostAvatar)
    }

    /**
     * Id-keyed lookup cache; a view that is not found is not stored and is searched again on the
     * next call.
     */
    private fun findCachedView(id: Int): View? {
        val existing = views[id]
        if (existing != null) return existing
        val found = findViewById<View?>(id) ?: return null
        views[id] = found
        return found
    }

}
