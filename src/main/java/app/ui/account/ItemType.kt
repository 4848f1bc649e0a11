/*
 * Repeats the same two view-type ids as AccountItemType.
 */
package app.ui.account

object ItemType {
    private const val ACCOUNT_TYPE = 0
    private const val ADD_TYPE = 1

    fun getAccountItemType(): Int {
        return ACCOUNT_TYPE
    }

    val addItemType: Int @JvmName("addItemTypeValue") get() = ADD_TYPE

    fun getAddItemType(): Int {
        return ADD_TYPE
    }
}
