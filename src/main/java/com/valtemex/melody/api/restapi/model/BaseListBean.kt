/*
 * Paging fields shared by list beans; both stay null until set.
 */
package com.valtemex.melody.api.restapi.model

open class BaseListBean {
    var pageNo: Int? = null
    var hasNext: Boolean? = null
}
