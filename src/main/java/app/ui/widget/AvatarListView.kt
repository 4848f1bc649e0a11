/*
 * Builds a horizontal row of avatar items and fills them either from the built-in avatarUrls list
 * or from a list of speakers. The init block creates getAvatarCount() children, each avatarSize
 * square, and both setData overloads then walk those children by index to set their visibility and
 * load images. Subclasses change the row by overriding the count and the size.
 */
package app.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.google.android.material.imageview.ShapeableImageView
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.model.SpeakersBean
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.utils.DimenUtil

open class AvatarListView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    private val avatarUrls = arrayOf("http://img.jj20.com/up/allimg/tx13/082120193096.jpg", "http://img.jj20.com/up/allimg/tx13/082120191238.jpg", "http://img.jj20.com/up/allimg/tx13/082120191241.jpg", "http://img.jj20.com/up/allimg/tx13/082120191249.jpg", "http://img.jj20.com/up/allimg/tx13/082120191255.jpg")

    init {
        orientation = LinearLayout.HORIZONTAL
        // This runs during construction, so an overriding getAvatarCount or avatarSize is called
        // before the subclass's own properties are initialized.
        for (i in 1..getAvatarCount()) {
            addAvatar()
        }
    }

    private fun addAvatar() {
        val context = context
        val childView = AvatarItemView(context)
        val layoutParams = LayoutParams(this.avatarSize, this.avatarSize)
        // The 8dp start margin goes only between items, so the first avatar sits flush with the
        // row's start.
        if (this.childCount > 0) {
            layoutParams.marginStart = DimenUtil.dpToPx(8)
        }
        this.addView(childView, layoutParams)
    }


    open fun getAvatarCount(): Int {
        return 5
    }

    open val avatarSize: Int
        get() = DimenUtil.dpToPx(46)

    fun getList() = avatarUrls

    fun setData(max: Int) {
        for (i in 0 until this.childCount) {
            val vItem = getChildAt(i) as AvatarItemView
            // Children 0 through max inclusive are shown, so max 2 shows three avatars. The rest
            // become INVISIBLE, which keeps their space in the row. Each shown child loads
            // avatarUrls at its own index.
            if (i > max) {
                vItem.visibility = View.INVISIBLE
            } else {
                vItem.visibility = View.VISIBLE
                vItem.findViewById<ShapeableImageView>(R.id.iv_home_avatar).loadAvatar(avatarUrls[i])
            }
        }
    }

    fun setData(data: List<SpeakersBean>) {
        for (i in 0 until childCount) {
            val vItem = getChildAt(i) as AvatarItemView
            // Children past data.size become GONE, so a list of 3 shrinks the row to three
            // avatars. The vip badge appears only when AccountManager.isListener returns false for
            // that speaker's role.
            if (i < data.size) {
                vItem.visibility = View.VISIBLE
                vItem.findViewById<ShapeableImageView>(R.id.iv_home_avatar).loadAvatar(data[i].avatar)
                if (AccountManager.isListener(data[i].role)) {
                    vItem.findViewById<ImageView>(R.id.iv_avatar_vip).visibility = View.INVISIBLE
                } else {
                    vItem.findViewById<ImageView>(R.id.iv_avatar_vip).visibility = View.VISIBLE
                }
            } else {
                vItem.visibility = View.GONE
            }
        }
    }
}
