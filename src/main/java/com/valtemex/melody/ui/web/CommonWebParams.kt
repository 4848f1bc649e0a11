/*
 * Carries a page URL and title between activities as a Parcelable. writeToParcel and the Parcel
 * constructor must keep the same order, url then title, and a null string read back becomes an
 * empty string.
 */
package com.valtemex.melody.ui.web

import android.os.Parcel
import android.os.Parcelable

class CommonWebParams constructor(val url: String, val title: String) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readString() ?: "", parcel.readString() ?: "")

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR, which Android's Parcelable unmarshalling looks up; newArray returns an array
     * of nulls for the caller to fill.
     */
    companion object CREATOR : Parcelable.Creator<CommonWebParams> {
        override fun createFromParcel(parcel: Parcel): CommonWebParams {
            return CommonWebParams(parcel)
        }

        override fun newArray(size: Int): Array<CommonWebParams?> {
            return arrayOfNulls(size)
        }
    }


}
