/*
 * Wraps a nullable list of LikeResult entries, each holding a style, count and resource id.
 */
package com.valtemex.melody.api.restapi.model.detail

class PostLikeStylesBean {
    var list: List<LikeResult>? = null
}
