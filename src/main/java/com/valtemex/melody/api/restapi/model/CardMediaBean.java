/*
 * Carries one media item and can travel in a Parcel. writeToParcel writes it, and the Parcel
 * constructor and readFromParcel read it back in the same order. postId, spaceId, duration,
 * process and isPlaying go through writeValue, while width, height and originSize use fixed-width
 * writes, so each field must be read with the matching call.
 */
package com.valtemex.melody.api.restapi.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CardMediaBean implements Parcelable {

    public long duration;
    public int height;
    public String origin;
    public long originSize;
    public long postId;
    public long process;
    public long spaceId;
    public String thumb;
    public String url;
    public int width;
    public boolean isPlaying;

    public CardMediaBean() {
    }

    /**
     * Refills this instance in place, using the same reads in the same order as the Parcel
     * constructor.
     */
    public void readFromParcel(Parcel in) {
        url = in.readString();
        // readValue returns a boxed Long, which the cast unboxes into the primitive field.
        postId = (long) in.readValue(Long.class.getClassLoader());
        spaceId = (long) in.readValue(Long.class.getClassLoader());
        duration = (long) in.readValue(Long.class.getClassLoader());
        thumb = in.readString();
        width = in.readInt();
        height = in.readInt();
        process = (long) in.readValue(Long.class.getClassLoader());
        isPlaying = (boolean) in.readValue(Boolean.class.getClassLoader());
        origin = in.readString();
        originSize = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeValue puts a type tag before each value, so these fields must be read with readValue,
     * not readLong or readInt. The order is url, postId, spaceId, duration, thumb, width, height,
     * process, isPlaying, origin, originSize.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeValue(postId);
        dest.writeValue(spaceId);
        dest.writeValue(duration);
        dest.writeString(thumb);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeValue(process);
        dest.writeValue(isPlaying);
        dest.writeString(origin);
        dest.writeLong(originSize);
    }

    /**
     * Mirrors readFromParcel exactly, so a change to either reader, or to writeToParcel, must be
     * made in all three.
     */
    public CardMediaBean(Parcel in) {
        url = in.readString();
        postId = (long) in.readValue(Long.class.getClassLoader());
        spaceId = (long) in.readValue(Long.class.getClassLoader());
        duration = (long) in.readValue(Long.class.getClassLoader());
        thumb = in.readString();
        width = in.readInt();
        height = in.readInt();
        process = (long) in.readValue(Long.class.getClassLoader());
        isPlaying = (boolean) in.readValue(Boolean.class.getClassLoader());
        origin = in.readString();
        originSize = in.readLong();
    }

    public static final Creator<CardMediaBean> CREATOR = new Creator<CardMediaBean>() {
        @Override
        public CardMediaBean createFromParcel(Parcel in) {
            return new CardMediaBean(in);
        }

        @Override
        public CardMediaBean[] newArray(int size) {
            return new CardMediaBean[size];
        }
    };
}
