/*
 * Immutable holder of two Long ids and an Int visible scope.
 */
package com.valtemex.melody.api.restapi.requestbody

data class VisibleScopeBody(val spaceId: Long, val postId: Long, val visibleScope: Int)
