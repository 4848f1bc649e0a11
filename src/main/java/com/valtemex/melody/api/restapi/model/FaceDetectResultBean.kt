package com.valtemex.melody.api.restapi.model

/**
 * Outcome of a face verification. passed stays null when the server does not say.
 */
class FaceDetectResultBean {
    var passed: Boolean? = null
}
