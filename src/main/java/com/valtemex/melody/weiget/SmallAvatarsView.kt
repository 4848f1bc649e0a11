/*
 * Fixes the avatar list at three avatars of 30 dp each, converting the size to pixels on every
 * read.
 */
package com.valtemex.melody.weiget

import android.content.Context
import android.util.AttributeSet
import app.ui.widget.AvatarListView
import com.valtemex.melody.utils.DimenUtil

class SmallAvatarsView(context: Context, attrs: AttributeSet) : AvatarListView(context, attrs) {

    override val avatarSize: Int get() = DimenUtil.dpToPx(30)

    override fun getAvatarCount(): Int = 3
}
