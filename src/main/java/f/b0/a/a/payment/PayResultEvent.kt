package f.b0.a.a.payment

/**
 * Posted on "CALLBACK_PAY_RESULT" after a coin purchase went through: the paid order's number.
 */
class PayResultEvent(val outTradeNo: Long)
