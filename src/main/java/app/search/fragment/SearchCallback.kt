/*
 * Lets a host start a keyword search or clear results.
 */
package app.search.fragment

interface SearchCallback {

    fun search(keyword: String, doneCallback: () -> Unit)

    fun clear()

}
