/*
 * Three states a login attempt can be in: in progress, finished or failed.
 */
package com.valtemex.melody.im.em

enum class EmLoginStatus {
    DOING, DONE, ERROR
}
