package f.b0.a.a.payment

/**
 * One payment's outcome, handed to the caller of CashManager.startPay*: the caller registers what to
 * do with onSuccess { outTradeNo -> } and onError { exception -> }, and CashManager reports through
 * onSuccess(outTradeNo) or onError(exception). Handlers not registered do nothing.
 */
class PayRequest {
    private var successHandler: (Long) -> Unit = {}
    private var errorHandler: (PayException?) -> Unit = {}

    fun onSuccess(handler: (Long) -> Unit) {
        successHandler = handler
    }

    fun onError(handler: (PayException?) -> Unit) {
        errorHandler = handler
    }

    /** The order [outTradeNo] is paid. */
    fun onSuccess(outTradeNo: Long) {
        successHandler(outTradeNo)
    }

    /** The payment failed or was cancelled. */
    fun onError(exception: PayException?) {
        errorHandler(exception)
    }
}
