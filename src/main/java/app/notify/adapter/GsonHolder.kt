/*
 * Holds one shared Gson instance that NotificationItem uses for parsing.
 */
package app.notify.adapter

import com.google.gson.Gson

object GsonHolder {
    val gson : Gson = Gson()
}
