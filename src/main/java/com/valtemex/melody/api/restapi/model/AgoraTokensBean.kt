package com.valtemex.melody.api.restapi.model

/**
 * Reply of /assistant/tokens. No caller reads any of its fields, so it declares none.
 */
class AgoraTokensBean
