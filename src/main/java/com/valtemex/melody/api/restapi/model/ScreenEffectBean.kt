/*
 * Holds a nullable list of screen effects, each an EffectBean that Android can pass between
 * components as a Parcelable. writeToParcel writes the eight fields in a fixed order, storing each
 * boolean as one byte. The Parcel constructor, reached through CREATOR, reads them back in exactly
 * that order. Adding, removing or reordering a field means changing both methods together.
 */
package com.valtemex.melody.api.restapi.model

import android.os.Parcel
import android.os.Parcelable

class ScreenEffectBean {
    var list: List<EffectBean>? = null

    class EffectBean() : Parcelable {
        var id: Int = 0                 // 特效Id
        var image: String? = null       // 特效图片
        var vipLevel: Int = 0           // 所需vip
        var timeLimited: Boolean = false// ture代表限时域，false代表永久有效
        var count: Int = 0
        var local: Boolean = false      //本地特效
        var isChoosed: Boolean = false
        var owned: Boolean = false      // 是否为用户拥有

        /**
         * Reads must follow the writeToParcel order exactly, or every later field gets the wrong
         * value.
         */
        constructor(parcel: Parcel) : this() {
            id = parcel.readInt()
            image = parcel.readString()
            vipLevel = parcel.readInt()
            // Any nonzero byte reads as true, so a written 1 comes back as true and a 0 as false.
            timeLimited = parcel.readByte().toInt() != 0
            count = parcel.readInt()
            local = parcel.readByte().toInt() != 0
            isChoosed = parcel.readByte().toInt() != 0
            owned = parcel.readByte().toInt() != 0
        }


        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(id)
            parcel.writeString(image)
            parcel.writeInt(vipLevel)
            parcel.writeByte(if (timeLimited) 1 else 0)
            parcel.writeInt(count)
            parcel.writeByte(if (local) 1 else 0)
            parcel.writeByte(if (isChoosed) 1 else 0)
            parcel.writeByte(if (owned) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<EffectBean> {
            override fun createFromParcel(parcel: Parcel): EffectBean {
                return EffectBean(parcel)
            }

            /**
             * Returns an array of the requested size with every slot null, ready for the framework
             * to fill.
             */
            override fun newArray(size: Int): Array<EffectBean?> {
                return arrayOfNulls(size)
            }
        }

    }
}
