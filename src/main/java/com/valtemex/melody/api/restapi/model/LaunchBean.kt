/*
 * Holds a single show flag that is false unless set.
 */
package com.valtemex.melody.api.restapi.model

 class  LaunchBean {
    var show: Boolean = false
}
