package com.valtemex.melody.api.restapi.model

/**
 * Reply of the rooms of one host and the booked rooms. No caller reads any of its fields, so it declares none.
 */
class UserRoomBean
