/*
 * Both fields are nullable Ints, so either may be left as null.
 */
package com.valtemex.melody.api.restapi.requestbody

data class VideoFinishBody(val bizType: Int?, val bizId: Int?)
