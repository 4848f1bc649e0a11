/*
 * Lets a pager page learn whether it is the selected page.
 */
package app.discovery

interface PageVisibleAware {
    fun setPageVisible(visible: Boolean)
}
