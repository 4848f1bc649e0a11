package com.valtemex.melody.api.restapi.model

/**
 * Link to share and the inviter's code that goes with it; both stay null when not sent.
 */
class ShareUrlBean {
    var url: String? = null
    var invitationCode: String? = null
}
