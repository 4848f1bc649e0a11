/*
 * An entity for a title row in the registration step list.
 */
package register

import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity

class TitleEntity(val text: String) : MultiItemEntity(RegisterItemTypes.getTitleType())
