/*
 * Keeps a process-wide list of Long IDs, each stored at most once.
 */
package app.comment.voice

object LongIdRegistry {
    private val ids = mutableListOf<Long>()

    fun containsId(id: Long): Boolean {
        return ids.contains(id)
    }

    fun addId(id: Long) {
        if (!ids.contains(id)) {
            ids.add(id)
        }
    }
}
