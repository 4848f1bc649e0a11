package com.valtemex.melody.api.restapi.model

/**
 * The verified name and certificate number; both stay null when the server sends none.
 */
class CertInfo {
    var certName: String? = null
    var certNo: String? = null
}
