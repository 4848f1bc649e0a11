/*
 * Defines filter type codes 1 to 5 as top-level vals, which Java sees as static getters on
 * FilterDataKt.
 */
@file:JvmName("FilterDataKt")

package com.valtemex.melody.api.restapi.model.detail

/**
 *  内容过滤
 */
val FILTER_TYPE_CONTENT = 1

/**
 *  标签过滤
 */
val FILTER_TYPE_TAG = 2

/**
 *  状态过滤
 */
val FILTER_TYPE_STATE = 3

/**
 *  PREMIUM过滤
 */
val FILTER_TYPE_PREMIUM = 4


val FILTER_TYPE_PRIVACY = 5
