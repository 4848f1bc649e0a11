package com.valtemex.melody.utils.emoji

import android.view.View
import com.valtemex.melody.R
import com.valtemex.melody.utils.emoji.provider.DefaultEmojiProvider
import com.vanniktech.emoji.EmojiEditText
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.EmojiPopup

object EmojiHelper {
    private var mEmojiPop: EmojiPopup ? = null
    private var mRootView: View? = null
    private var mEditText: EmojiEditText? = null

    fun initialize() {
        EmojiManager.install(DefaultEmojiProvider())
    }

    fun toggleEmoji(rootView: View, editText: EmojiEditText) {
        // Built on the first toggle, bound to that call's rootView and editText; later calls
        // reuse it while the same views are passed, and rebuild it otherwise.
        if (mEmojiPop == null || mRootView !== rootView || mEditText !== editText) {
            mRootView = rootView
            mEditText = editText
            mEmojiPop = EmojiPopup.Builder.fromRootView(rootView)
                .setBackgroundColor(rootView.context.resources.getColor(R.color.black_70alpha))
                .setIconColor(rootView.context.resources.getColor(R.color.black))
                .setKeyboardAnimationStyle(R.style.PopupWindowAnim)
                .build(editText)
        }
        if (mEmojiPop!!.isShowing()) {
            mEmojiPop?.toggle()
        } else {
            mEmojiPop?.show()
        }
    }

    fun isEmojiShowing() {

    }
}
