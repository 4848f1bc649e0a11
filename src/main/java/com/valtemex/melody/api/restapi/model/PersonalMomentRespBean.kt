package com.valtemex.melody.api.restapi.model

/**
 * Reply of /social/moment/create. No caller reads any of its fields, so it declares none.
 */
class PersonalMomentRespBean
