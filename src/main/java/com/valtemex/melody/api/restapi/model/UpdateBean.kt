package com.valtemex.melody.api.restapi.model

/**
 * Reply of /assistant/app/check-version/v2. The update service hands it on as JSON; no caller
 * reads any of its fields, so it declares none.
 */
class UpdateBean
