/*
 * Wraps a nullable list of any element type with a nullable hasNext flag; being a data class, it
 * has value equality and copy.
 */
package com.valtemex.melody.api.restapi.model

data class ListBean<T>(
    var hasNext: Boolean?,
    var list: List<T>?
)
