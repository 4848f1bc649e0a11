package com.valtemex.melody.api.restapi.model

/**
 * Reply of /space/room/audio/list (the rooms of one column). No caller reads any of its fields, so it declares none.
 */
class ColumnTopicListBean
