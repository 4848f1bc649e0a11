/*
 * Gives the item type ids for title and description entities.
 */
package register

object RegisterItemTypes {
    private const val TITLE_TYPE = 1
    private const val DESC_TYPE = 2

    fun getDescType() = DESC_TYPE
    fun getTitleType() = TITLE_TYPE
}
