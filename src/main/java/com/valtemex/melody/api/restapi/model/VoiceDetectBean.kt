package com.valtemex.melody.api.restapi.model

/**
 * Reply of /user/center/registry/voice/detect. No caller reads any of its fields, so it declares none.
 */
class VoiceDetectBean
