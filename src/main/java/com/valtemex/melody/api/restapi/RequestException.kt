package com.valtemex.melody.api.restapi

/**
 * Failure of a request: errorCode is the HTTP or server code (101 when there is no network, -1
 * when unknown) and message the text to show, which may be null.
 */
class RequestException(
    val errorCode: Int = -1,
    override val message: String? = null
) : Exception(message) {

    /**
     * A failure known only by its message; errorCode stays -1.
     */
    constructor(message: String?) : this(-1, message)
}
