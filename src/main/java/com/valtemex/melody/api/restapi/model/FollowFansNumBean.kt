package com.valtemex.melody.api.restapi.model

/**
 * Reply of /user/relation/follow-fans-num. No caller reads any of its fields, so it declares none.
 */
class FollowFansNumBean
