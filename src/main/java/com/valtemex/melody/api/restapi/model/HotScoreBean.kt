package com.valtemex.melody.api.restapi.model

/**
 * Reply of live/room/hot-score. No caller reads any of its fields, so it declares none.
 */
class HotScoreBean
