/*
 * Immutable holder of a post id, a space id and a read-only list of tag strings.
 */
package com.valtemex.melody.api.restapi.requestbody

data class TagsModifyBean(val postId: Long, val spaceId: Long, val tags: List<String>)
