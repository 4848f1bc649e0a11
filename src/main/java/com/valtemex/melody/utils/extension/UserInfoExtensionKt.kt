/*
 * Stores wave in one file-level variable, so every UserInfo shares the same value.
 */
@file:JvmName("UserInfoExtensionKt")

package com.valtemex.melody.utils.extension

import com.valtemex.melody.account.UserInfo

/**
 * 声明扩展属性, 时时记录波浪线
 */
var UserInfo.wave: Int
    get() {
        return realWave
    }
    set(value) {
        realWave = value
    }

private var realWave = 0
