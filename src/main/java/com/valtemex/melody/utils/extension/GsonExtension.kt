/*
 * Parses a JSON array string into a list, decoding each element with one new Gson; JSON that is
 * not an array makes asJsonArray throw.
 */
package com.valtemex.melody.utils.extension

import com.google.gson.Gson
import com.google.gson.JsonParser

/**
 * 存在性能问题，如果多次调用，那么建议自行封装 Gson
 */
fun <T> String.json2ListObj(cls: Class<T>?): List<T>? {
    val liList = ArrayList<T>()
    val parser = JsonParser().parse(this)
    val jArr = parser.asJsonArray
    val gson = Gson()
    for (jobj in jArr) {
        liList.add(gson.fromJson(jobj, cls))
    }
    return liList
}
