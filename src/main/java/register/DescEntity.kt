/*
 * An entity for a description row in the registration step list.
 */
package register

import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity

class DescEntity(val text: String) : MultiItemEntity(RegisterItemTypes.getDescType())
