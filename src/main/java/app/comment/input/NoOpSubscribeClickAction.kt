package app.comment.input

/** 订阅按钮点击回调（无操作实现） */
class NoOpSubscribeClickAction : () -> Unit {
    /**
     * Left empty so subscribing from this header does nothing.
     */
    override fun invoke() {
        // No operation
    }
}
