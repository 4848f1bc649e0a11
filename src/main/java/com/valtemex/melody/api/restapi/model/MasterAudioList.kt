package com.valtemex.melody.api.restapi.model

/**
 * Reply of /space/room/audio/list/bymaster. No caller reads any of its fields, so it declares
 * none.
 */
class MasterAudioList
