/*
 * Holds a nullable space id and a nullable copyable flag; both stay null until set.
 */
package com.valtemex.melody.api.restapi.model

class BelvaNiaSettingConfig {

    var spaceId: Long? = null
    var copyable: Boolean? = null
}
