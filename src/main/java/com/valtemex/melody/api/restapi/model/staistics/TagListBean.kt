/*
 * Wraps a nullable list of TagBean entries, null until assigned.
 */
package com.valtemex.melody.api.restapi.model.staistics

class TagListBean {
    var list: List<TagBean>? = null
}
