/*
 * Callbacks taking a preview type when a tab is selected or deselected.
 */
package app.edit.preview

interface ShopTabListener {

    fun onTabSelected(type: Int)


    fun onTabDeselected(type: Int)

}
