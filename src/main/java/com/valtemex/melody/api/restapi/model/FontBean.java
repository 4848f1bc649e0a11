/*
 * Holds a font URL and a line spacing that can pass through a Parcel. The no-argument constructor
 * leaves lineSpace at 1f. The Parcel constructor reads url then lineSpace, the same order
 * writeToParcel writes them, so both sides must change together.
 */
package com.valtemex.melody.api.restapi.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FontBean implements Parcelable {
    public String url;
    public float lineSpace = 1f;

    public FontBean(){}


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeFloat(lineSpace);
    }



    public static final Creator<FontBean> CREATOR = new Creator<FontBean>() {
        @Override
        public FontBean createFromParcel(Parcel in) {
            return new FontBean(in);
        }

        @Override
        public FontBean[] newArray(int size) {
            return new FontBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Overwrites the 1f default with the parcelled value, so a round trip keeps whatever spacing
     * was written.
     */
    public FontBean(Parcel in) {
        url = in.readString();
        lineSpace = in.readFloat();
    }
}
