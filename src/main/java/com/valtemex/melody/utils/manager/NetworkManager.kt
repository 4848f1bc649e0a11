/*
 * Lazily created singleton that reports whether the active network offers internet access.
 */
package com.valtemex.melody.utils.manager

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

/**
 * Answers whether the device has a usable network connection now.
 */
class NetworkManager private constructor(context: Context) {

    /**
     * Only the application context is used, so the singleton does not keep the first caller's
     * Activity.
     */
    private val connectivityManager =
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    fun isNetworkOk(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = connectivityManager.activeNetwork
            val capabilities = network?.let { connectivityManager.getNetworkCapabilities(it) }
            if (capabilities != null) {
                // On API 23 and up, the capability decides. With no active network or no
                // capabilities, it falls through to the older NetworkInfo check.
                return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            }
        }
        @Suppress("DEPRECATION")
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }

    companion object {
        @Volatile
        private var instance: NetworkManager? = null

        @JvmStatic
        fun getInstance(context: Context): NetworkManager {
            // The volatile field is read without a lock; only creation is synchronized. The
            // context passed to later calls is ignored.
            return instance ?: synchronized(this) {
                instance ?: NetworkManager(context).also { instance = it }
            }
        }
    }
}
