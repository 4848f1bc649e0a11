package com.valtemex.melody.api.restapi.model

/**
 * Result of checking an invitation code: status 120 means registration is still to be done, and
 * type picks the registration page. Both read 0 when unset.
 */
class StatusBean {
    var status: Int = 0
    var type: Int = 0
}
