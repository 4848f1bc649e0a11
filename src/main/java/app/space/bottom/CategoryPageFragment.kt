package app.space.bottom

/**
 * A page of the space-decoration pager (space info, backgrounds, click effects, ...). When the pager
 * selects a page, the top preview switches to what the page edits.
 */
interface CategoryPageFragment {

    /** Decoration type the page lists (its KEY_PREVIEW_TYPE); 0 for a page without one. */
    val previewType: Int
        get() = 0

    /** Preview tab to show while this page is selected. */
    fun getTabIndex(): Int = previewType
}
