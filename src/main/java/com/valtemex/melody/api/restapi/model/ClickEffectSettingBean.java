package com.valtemex.melody.api.restapi.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries one click effect, an id, an image and an animation, and can travel in a Parcel.
 * writeToParcel writes id, image and clickAnimation in that order, and the Parcel constructor
 * reads them back in the same order. The no-argument constructor is for callers that set the
 * fields directly.
 */
public class ClickEffectSettingBean implements Parcelable  {
    public long id;
    public String image;
    public String clickAnimation;

    public ClickEffectSettingBean(Parcel in) {
        id = in.readLong();
        image = in.readString();
        clickAnimation = in.readString();
    }

    /**
     * The order must match the Parcel constructor: id, then image, then clickAnimation.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(image);
        dest.writeString(clickAnimation);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ClickEffectSettingBean> CREATOR = new Creator<ClickEffectSettingBean>() {
        @Override
        public ClickEffectSettingBean createFromParcel(Parcel in) {
            return new ClickEffectSettingBean(in);
        }

        @Override
        public ClickEffectSettingBean[] newArray(int size) {
            return new ClickEffectSettingBean[size];
        }
    };

    public ClickEffectSettingBean() {
    }
}
