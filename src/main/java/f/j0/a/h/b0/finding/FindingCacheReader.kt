package f.j0.a.h.b0.finding

import android.content.Context

/**
 * Reads the finder list shipped with the app (assets/finding_list.json, a FindList as JSON). The
 * "me" page falls back to it when the server list is empty or cannot be fetched. No file gives an
 * empty string, which the caller treats as no cached list.
 */
object FindingCacheReader {

    private const val CACHE_FILE = "finding_list.json"

    fun readCache(context: Context): String {
        return runCatching {
            context.assets.open(CACHE_FILE).bufferedReader(Charsets.UTF_8).use { it.readText() }
        }.getOrDefault("")
    }
}
