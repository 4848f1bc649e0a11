package app.comment.input

/** 预约/开始按钮点击回调（无操作实现） */
class NoOpBookClickAction : () -> Unit {
    /**
     * Left empty so booking or starting from this header does nothing.
     */
    override fun invoke() {
        // No operation
    }
}
