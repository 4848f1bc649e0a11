/*
 * Describes a web page by its title, short URL, original URL, image and icon, all nullable
 * strings. As a Parcelable, writeToParcel writes the five strings in order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order. toString renders the
 * object as JSON through Gson.
 */
package com.valtemex.melody.api.restapi.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

class WebData() : Parcelable {
    /**
     * Fields start as empty strings, but a null read back from a Parcel leaves the field null.
     */
    var title: String? = ""   //网页标题
    var shortUrl: String? = ""        //短链接地址
    var url: String? = ""     //原网址
    var img: String? = ""     //网页图片
    var icon: String? = ""    //网页图标

    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        shortUrl = parcel.readString()
        url = parcel.readString()
        img = parcel.readString()
        icon = parcel.readString()
    }

    override fun toString(): String {
        return Gson().toJson(this)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(shortUrl)
        parcel.writeString(url)
        parcel.writeString(img)
        parcel.writeString(icon)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WebData> {
        override fun createFromParcel(parcel: Parcel): WebData {
            return WebData(parcel)
        }

        override fun newArray(size: Int): Array<WebData?> {
            return arrayOfNulls(size)
        }
    }


}
