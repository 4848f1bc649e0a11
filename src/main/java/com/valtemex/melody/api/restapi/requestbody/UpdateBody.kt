/*
 * Groups an app key, version code and action type with an optional string map that stays mutable
 * after construction.
 */
package com.valtemex.melody.api.restapi.requestbody

data class UpdateBody(val appKey: String,
                      val versionCode: Int,
                      val actionType: Int,
                      val ext: MutableMap<String, String>?)
