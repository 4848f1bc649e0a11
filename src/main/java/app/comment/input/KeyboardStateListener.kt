package app.comment.input

/**
 * 键盘可见状态变化监听器
 * 用于处理键盘状态变化，更新UI
 */
class KeyboardStateListener(
    private val fragment: BaseSzoneBottomSheet
) : (Boolean, Int) -> Unit {

    override fun invoke(visible: Boolean, keyboardHeight: Int) {
        onVisibilityChanged(visible, keyboardHeight)
    }

    fun onVisibilityChanged(visible: Boolean, height: Int) {
        // Keyboard changes are ignored outside text mode.
        if (!fragment.isTextMode()) return
        if (visible) {
            fragment.onKeyboardShow()
            fragment.resetPanelAfterKeyboardShow()
        } else {
            val topicCard = fragment.getTopicCard()
            // On hide, onKeyboardHide runs unless a topic card is showing (the composer may have none).
            if (topicCard?.isShow() != true) {
                fragment.onKeyboardHide()
            }
        }
    }
}
