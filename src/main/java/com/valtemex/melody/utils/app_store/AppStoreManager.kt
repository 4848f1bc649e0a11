/*
 * Store helpers: one checks whether a package is installed by scanning the installed package list,
 * and one opens a market details page for a package, optionally limited to a single store app.
 */
package com.valtemex.melody.utils.app_store

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.valtemex.melody.utils.log.TrendLog

object AppStoreManager {
    /**
     * 判断指定包名的应用是否安装
     */
    fun isInstalledApp(context: Context, pkgName: String): Boolean {
        val packageInfo = context.packageManager.getInstalledPackages(0)
        val pkgList = ArrayList<String>()
        for (packageIndex in packageInfo.indices) {
            pkgList.add(packageInfo[packageIndex].packageName)
        }
        // Exact name match; the list is rebuilt on every call.
        return pkgList.contains(pkgName)
    }

    /**
     * 跳转应用商店详情
     */
    fun launchAppDetail(mContext: Context, appPkg: String?, marketPkg: String?) {
        try {
            // A null or empty package does nothing.
            if (appPkg != null && appPkg.isNotEmpty()) {
                val appPackage = Uri.parse("market://details?id=${appPkg}")
                val intent = Intent(Intent.ACTION_VIEW, appPackage)
                // Without a market package, any app that handles market URIs may open it.
                if (marketPkg != null && marketPkg.isNotEmpty()) {
                    intent.setPackage(marketPkg)
                }
                // Required when the context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                mContext.startActivity(intent)
            }
        } catch (e: Throwable) {
            // Any failure, such as no app handling the URI, is only logged.
            TrendLog.d("appstore", "error:${e.message}")
        }
    }
}
