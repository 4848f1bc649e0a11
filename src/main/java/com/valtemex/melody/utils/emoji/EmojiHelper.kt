package com.valtemex.melody.utils.emoji

import android.view.View
import com.valtemex.melody.R
import com.valtemex.melody.utils.emoji.provider.DefaultEmojiProvider
import f.f0.a.g_2
import f.f0.a.l_2
import f.f0.a.o_2

object EmojiHelper {
    private var mEmojiPop: o_2 ? = null

    fun initialize() {
        l_2.g(DefaultEmojiProvider())
    }

    fun toggleEmoji(rootView: View, editText: g_2) {
        // Built once, on the first toggle, bound to that call's rootView and editText; later calls
        // reuse it.
        if (mEmojiPop == null) {
            mEmojiPop = o_2.h_2.b(rootView)
                .e(rootView.context.resources.getColor(R.color.black_70alpha))
                .p(rootView.context.resources.getColor(R.color.black))
                .f(R.style.PopupWindowAnim)
                .a(editText)
        }
        if (mEmojiPop!!.c()) {
            mEmojiPop?.j()
        } else {
            mEmojiPop?.e()
        }
    }

    fun isEmojiShowing() {

    }
}
