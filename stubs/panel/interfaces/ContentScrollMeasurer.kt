// Stand-in for PanelSwitchHelper's ContentScrollMeasurer (com.effective.android.panel, not on Maven
// Central; the app keeps a renamed copy of the library's content container under panel.*): tells a
// content container how far one of its views moves when the keyboard or a panel pushes the content up.
package panel.interfaces

interface ContentScrollMeasurer {

    /** The distance the view moves, given the distance the content as a whole moves. */
    fun getScrollDistance(defaultDistance: Int): Int

    /** The id of the view this measurer is for. */
    fun getScrollViewId(): Int
}
