/*
 * Holds the view-type ids for the account list: 0 for account rows and 1 for the add row.
 */
package app.ui.account

object AccountItemType {
    private const val ACCOUNT_TYPE = 0
    private const val ADD_TYPE = 1

    fun getAccountItemType(): Int {
        return ACCOUNT_TYPE
    }

    fun getAddItemType(): Int {
        return ADD_TYPE
    }
}
