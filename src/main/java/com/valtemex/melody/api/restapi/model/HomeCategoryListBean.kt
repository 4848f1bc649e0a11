/*
 * Holds the home tab list as nullable CategoryBean entries.
 */
package com.valtemex.melody.api.restapi.model

class HomeCategoryListBean {
    var tabs: List<CategoryBean>? = null
}
