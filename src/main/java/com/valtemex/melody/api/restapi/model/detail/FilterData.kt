package com.valtemex.melody.api.restapi.model.detail

/**
 * 作品筛选数据
 */
class FilterData {

    /**
     * 可见范围
     */
    var visibleScope: Int? = null

    /**
     * 状态
     */
    var filter: Int? = null

    /**
     * 没绑定标签
     */
    var noTag: Boolean = false

    /**
     * 标签名称
     */
    var tagName: String? = null

    /**
     * 作品类型
     */
    var contentType: Int? = null

    /**
     * 作品标题
     */
    var contentName: String? = null
}
