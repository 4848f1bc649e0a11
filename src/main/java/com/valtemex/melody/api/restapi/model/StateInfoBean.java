package com.valtemex.melody.api.restapi.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One page of moods (states) a post or comment can carry.
 */
public class StateInfoBean {
    public List<State> list;

    /**
     * A mood: mood is below 0 for a negative one, above 0 for a positive one and 0 for neutral.
     * close marks the entry that removes the mood instead of setting one.
     */
    public static class State implements Parcelable {
        public long id;
        public String name;
        public String url;
        public int mood;
        public boolean close;

        public State() {
        }

        /**
         * Reads id, name, url, mood and close, in the order writeToParcel writes them.
         */
        public State(Parcel in) {
            id = in.readLong();
            name = in.readString();
            url = in.readString();
            mood = in.readInt();
            close = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeString(name);
            dest.writeString(url);
            dest.writeInt(mood);
            dest.writeByte((byte) (close ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<State> CREATOR = new Creator<State>() {
            @Override
            public State createFromParcel(Parcel in) {
                return new State(in);
            }

            @Override
            public State[] newArray(int size) {
                return new State[size];
            }
        };
    }
}
