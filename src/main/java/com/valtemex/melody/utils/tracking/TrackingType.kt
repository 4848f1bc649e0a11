/*
 * Enumerates tracking types; UM is its only constant.
 */
package com.valtemex.melody.utils.tracking

enum class TrackingType {
    UM,
}
