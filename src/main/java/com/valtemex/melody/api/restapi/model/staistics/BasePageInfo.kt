/*
 * Abstract base that gives subclasses a nullable pageInfo string, null until set.
 */
package com.valtemex.melody.api.restapi.model.staistics

abstract class BasePageInfo {
    var pageInfo:String? = null
}
