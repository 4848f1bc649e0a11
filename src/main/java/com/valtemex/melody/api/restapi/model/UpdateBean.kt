package com.valtemex.melody.api.restapi.model

/**
 * Reply of /assistant/app/check-version/v2. The update service hands it on as JSON.
 * updateStatus 0 means up to date; versionCode is the offered version.
 */
class UpdateBean {
    var updateStatus = 0
    var versionCode = 0
}
