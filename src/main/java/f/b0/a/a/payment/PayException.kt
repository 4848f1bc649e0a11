package f.b0.a.a.payment

/**
 * Why a payment did not go through: [message] for the user and [errorCode], the WeChat result code
 * (-2 cancelled by the user) or one of CashManager's own (-102 another payment running, -104 no order,
 * -106 result not confirmed, -108 WeChat missing).
 */
class PayException(
    message: String?,
    val errorCode: Int
) : Exception(message)
