/*
 * Wraps a list of EffectBean entries. Each entry is Parcelable, so it can travel inside Android
 * Bundles and Intents. The parcel constructor and writeToParcel must handle the fields in the same
 * order, with every boolean stored as a single byte.
 */
package com.valtemex.melody.api.restapi.model

import android.os.Parcel
import android.os.Parcelable

class ClickEffectBean {
    var list: List<EffectBean>? = null

    class EffectBean() : Parcelable {
        var id: Int = 0
        var image: String? = null
        var icon: String? = null
        var vipLevel: Int = 0
        var owned: Boolean = false
        var timeLimited: Boolean = false
        var local: Boolean = false
        var isChoosed: Boolean = false

        /**
         * Reads fields in exactly the order writeToParcel wrote them, and any nonzero byte becomes
         * true. Adding a field means changing both places at the same position.
         */
        constructor(parcel: Parcel) : this() {
            id = parcel.readInt()
            image = parcel.readString()
            icon = parcel.readString()
            vipLevel = parcel.readInt()
            owned = parcel.readByte() != 0.toByte()
            timeLimited = parcel.readByte() != 0.toByte()
            local = parcel.readByte() != 0.toByte()
            isChoosed = parcel.readByte() != 0.toByte()
        }

        /**
         * Booleans are written as 1 or 0; for example, owned true and local false give bytes 1 and
         * 0.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(id)
            parcel.writeString(image)
            parcel.writeString(icon)
            parcel.writeInt(vipLevel)
            parcel.writeByte(if (owned) 1 else 0)
            parcel.writeByte(if (timeLimited) 1 else 0)
            parcel.writeByte(if (local) 1 else 0)
            parcel.writeByte(if (isChoosed) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Must be named CREATOR so Android's Parcelable mechanism can rebuild entries. newArray
         * returns a null-filled array of the requested size.
         */
        companion object CREATOR : Parcelable.Creator<EffectBean> {
            override fun createFromParcel(parcel: Parcel): EffectBean {
                return EffectBean(parcel)
            }

            override fun newArray(size: Int): Array<EffectBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
