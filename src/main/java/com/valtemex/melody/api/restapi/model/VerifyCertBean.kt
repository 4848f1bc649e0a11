package com.valtemex.melody.api.restapi.model

/**
 * Answer to starting a verification: the certifyId the face check runs under, null when none.
 */
class VerifyCertBean {
    var certifyId: String? = null
}
