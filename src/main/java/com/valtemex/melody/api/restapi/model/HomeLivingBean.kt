package com.valtemex.melody.api.restapi.model

/**
 * Reply of the home room lists (recommend, upcoming, booking). No caller reads any of its fields, so it declares none.
 */
class HomeLivingBean
