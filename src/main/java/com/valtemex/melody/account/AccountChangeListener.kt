/*
 * Callback for account changes; the given user info may be null.
 */
package com.valtemex.melody.account

interface AccountChangeListener {
    fun onAccountChange(userInfo: UserInfo?)
}
