/*
 * Holds a version number and a url string, defaulting to zero and empty.
 */
package com.valtemex.melody.api.restapi.model.ai

class AiInputBean {
    var version: Int = 0
    var url: String = ""
}
