/*
 * Adapter row wrapper whose item type comes from the constructor, with four optional payload
 * fields that all start as null.
 */
package com.valtemex.melody.utils.db.home

import com.valtemex.melody.api.restapi.model.RoomRecordBean
import com.valtemex.melody.api.restapi.model.RoomsBean
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity
import java.util.ArrayList

class WrapMultiItemEntity(private val itemType: Int) : MultiItemEntity(itemType) {

    var audio: RoomRecordBean? = null
    var list: ArrayList<SzoneDetailBean>? = null
    var name: String? = null
    var room: RoomsBean? = null

    /**
     * Returns the type passed to the constructor. Nothing changes it afterwards.
     */
    override fun getItemType(): Int {
        return itemType
    }
}
