/*
 * OkHttp resolver that tries system DNS first and, only when that fails for the service host,
 * resolves a second fixed host instead; one shared instance is created lazily under
 * synchronization.
 */
package com.valtemex.melody.api.restapi

import com.valtemex.melody.utils.log.TrendLog
import java.net.InetAddress
import java.net.UnknownHostException
import okhttp3.Dns

class ApiDns private constructor() : Dns {
    companion object {
        private const val SERVER_IP: String = "https://api.primary.example" // http dns 服务器地址
        val INSTANCE: ApiDns by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ApiDns()
        }
    }

    override fun lookup(hostname: String): List<InetAddress> {
        return try {
            Dns.SYSTEM.lookup(hostname)
        } catch (e: UnknownHostException) {
            // The scheme is stripped so the check is a substring match on a bare host; if the
            // fallback host also fails, getAllByName throws UnknownHostException out of lookup.
            if (hostname.contains("https://api.service.example".replace("https://", ""))) {
                TrendLog.e("ApiDns", "[DNS] $hostname 解析异常")
                // getAllByName expects a bare host name, not a URL
                InetAddress.getAllByName(SERVER_IP.replace("https://", "")).toList()
            } else {
                // Other unresolvable hosts get an empty list rather than a rethrown error.
                emptyList()
            }
        }
    }
}
