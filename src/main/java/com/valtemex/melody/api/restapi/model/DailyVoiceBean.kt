package com.valtemex.melody.api.restapi.model

/**
 * Reply of /assistant/material/daily-voice. No caller reads any of its fields, so it declares none.
 */
class DailyVoiceBean
