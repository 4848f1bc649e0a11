/*
 * Holds a nullable list of AiUserAtBean entries and a pageInfo string defaulting to empty.
 */
package com.valtemex.melody.api.restapi.model.ai

class AiUserAtListBean {

    var list: List<AiUserAtBean>? = null
    var pageInfo: String = ""
}
