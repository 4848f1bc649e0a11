/*
 * Models a user profile with identity, display, social counts, membership and space data, and
 * moves a subset of it through Android Parcels. The Parcel constructor and readFromParcel read, in
 * one shared order, exactly the fields writeToParcel writes, so all three must change together.
 * Helper methods derive values from the fields: VIP status from vip, a space id that prefers
 * AccountManager's current space data for the signed-in user, and a lighter UserBean copy. A
 * static factory builds a placeholder marked by isEmptyUser. The nested ExtBean parcels its own
 * fields with a presence byte for the nullable rtcUid.
 */
package com.valtemex.melody.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.valtemex.melody.api.restapi.model.AvatarFrameBean;
import com.valtemex.melody.api.restapi.model.SettingConfig;
import com.valtemex.melody.api.restapi.model.SzoneDetailBean;
import com.valtemex.melody.api.restapi.model.UserBean;
import com.valtemex.melody.api.restapi.model.wc.MedalInfo;

import java.util.List;
import java.util.Objects;

public class UserInfo implements Parcelable{
    public Long userId;
    public String slothId;
    public String maskedPhone;
    public String nickname;
    public Integer gender;
    public String avatar;
    public String bgPic;
    public String resume;
    public String voiceUrl;
    public String voicePath;
    public Boolean isHosting;
    public Integer role;
    public ExtBean ext;
    /**
     * Starts as false, but reading a Parcel replaces it with whatever boxed value was written,
     * which can be null.
     */
    public Boolean follow = false;
    public String invitationCode;
    public String registryInvitationCode;
    public boolean showRegistryInvitationCode;
    public int aiPoint;
    public String dbName;
    public String authDetail;
    public Integer authType;
    public List<MedalInfo> latestMedals;
    public int fansNum;
    public int followNum;
    public boolean hasPwd;
    public int vipLevel;
    public VipInfo vip;
    public Vip privileges;
    public AvatarFrameBean avatarFrame;
    public int type;
    public int relationType;
    public SettingConfig userSetting;
    public int reportLevel;
    public boolean inBlacklist;
    public boolean blocked;
    public boolean newUser;
    public int activeDays;
    public int colorValue;
    public String colorName;
    public int colorSequence;
    public int status;
    public boolean isMute;
    public String tags;
    public String regVoice;
    public int postContinuousDays = 0;
    public SzoneDetailBean space;
    public int certType;
    public int subscribedSpaceNum;
    public Boolean showRating;
    public AccountDetail account;

    public UserInfo() {}

    /**
     * Set only by genEmptyUser or by reading a Parcel. It lets callers tell a placeholder from a
     * loaded user, since every other field of the placeholder keeps its default.
     */
    public boolean isEmptyUser = false;

    public static UserInfo genEmptyUser() {
        UserInfo emptyUser = new UserInfo();
        emptyUser.isEmptyUser = true;
        return emptyUser;
    }

    /**
     * True only when type equals 2, so any other value, including the default 0, counts as not a
     * publisher.
     */
    public boolean isPublisher() {
        return type == 2;
    }

    /**
     * Copies only avatar, gender, nickname, role, slothId, userId and newUser into a new UserBean,
     * and nothing else carries over.
     */
    public UserBean genUserBean() {
        UserBean userBean = new UserBean();
        userBean.avatar = avatar;
        userBean.gender = gender;
        userBean.nickname = nickname;
        userBean.role = role;
        userBean.slothId = slothId;
        userBean.userId = userId;
        userBean.newUser = newUser;
        return userBean;
    }

    /**
     * For the signed-in user, matched by userId through Objects.equals so two nulls also match, it
     * prefers AccountManager's current space data, then this user's space, then 0. For anyone else
     * it uses space or 0. Example: own profile with current space id 42 and space id 7 gives 42,
     * while another user's profile with space id 7 gives 7.
     */
    public long getSpaceId() {
        if (Objects.equals(userId, AccountManager.INSTANCE.getCurrentUserInfo().userId)) {
            if (AccountManager.INSTANCE.getCurrentSpaceData() != null) {
                return AccountManager.INSTANCE.getCurrentSpaceData().id;
            } else if (space != null){
                return space.id;
            } else {
                return 0;
            }
        } else if (space != null) {
            return space.id;
        } else {
            return 0;
        }
    }

    /**
     * Returns 0 when there is no vip record or it has expired, and vip.level otherwise; for
     * example, level 3 with expired true gives 0.
     */
    public int getVipLevelInfo() {
        if (vip == null || vip.expired) {
            return 0;
        }
        return vip.level;
    }

    /**
     * Unlike getVipLevelInfo, this ignores expiry, so level 3 with expired true still returns true
     * here while isActiveVip returns false.
     */
    public boolean isVip() {
        if (vip == null) {
            return false;
        }
        return vip.level > 0;
    }

    public boolean isActiveVip() {
        return getVipLevelInfo() > 0;
    }

    /**
     * Refills this instance in place using the same read order as the Parcel constructor, and both
     * must match writeToParcel's order field for field.
     */
    public void readFromParcel(Parcel source) {
        // readValue pairs with writeValue, which records a type tag, so a null boxed value comes
        // back as null.
        userId = (Long) source.readValue(Long.class.getClassLoader());
        slothId = source.readString();
        nickname = source.readString();
        gender = (Integer) source.readValue(Integer.class.getClassLoader());
        avatar = source.readString();
        bgPic = source.readString();
        resume = source.readString();
        voiceUrl = source.readString();
        voicePath = source.readString();
        isHosting = (Boolean) source.readValue(Boolean.class.getClassLoader());
        role = (Integer) source.readValue(Integer.class.getClassLoader());
        ext = source.readParcelable(ExtBean.class.getClassLoader());
        follow = (Boolean) source.readValue(Boolean.class.getClassLoader());
        authDetail = source.readString();
        authType = (Integer) source.readValue(Integer.class.getClassLoader());
        fansNum = source.readInt();
        followNum = source.readInt();
        blocked = source.readByte() != 0;
        newUser = source.readByte() != 0;
        activeDays = source.readInt();
        colorValue = source.readInt();
        colorName = source.readString();
        colorSequence = source.readInt();
        status = source.readInt();
        isMute = source.readByte() != 0;
        tags = source.readString();
        regVoice = source.readString();
        type = source.readInt();
        relationType = source.readInt();
        isEmptyUser = source.readByte() != 0;
        certType = source.readInt();
        subscribedSpaceNum = source.readInt();
        // Rebuilds the medal list with MedalInfo's creator and pairs with writeTypedList.
        latestMedals = source.createTypedArrayList(MedalInfo.CREATOR);
        space = source.readParcelable(SzoneDetailBean.class.getClassLoader());
        account = source.readParcelable(AccountDetail.class.getClassLoader());
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the fields listed here. maskedPhone, vip, privileges, avatarFrame, userSetting,
     * the invitation codes and the other unlisted fields are not carried, so a copy read from the
     * Parcel has them at their defaults; for example, vip is null and getVipLevelInfo therefore
     * gives 0.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.userId);
        dest.writeString(this.slothId);
        dest.writeString(this.nickname);
        dest.writeValue(this.gender);
        dest.writeString(this.avatar);
        dest.writeString(this.bgPic);
        dest.writeString(this.resume);
        dest.writeString(this.voiceUrl);
        dest.writeString(this.voicePath);
        dest.writeValue(this.isHosting);
        dest.writeValue(this.role);
        // writeParcelable also records the class name so readParcelable can pick the creator, and
        // a null reads back as null.
        dest.writeParcelable(this.ext, flags);
        dest.writeValue(this.follow);
        dest.writeString(this.authDetail);
        dest.writeValue(this.authType);
        dest.writeInt(this.fansNum);
        dest.writeInt(this.followNum);
        dest.writeByte(this.blocked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.newUser ? (byte) 1 : (byte) 0);
        dest.writeInt(this.activeDays);
        dest.writeInt(this.colorValue);
        dest.writeString(this.colorName);
        dest.writeInt(this.colorSequence);
        dest.writeInt(this.status);
        dest.writeByte(this.isMute ? (byte) 1 : (byte) 0);
        dest.writeString(this.tags);
        dest.writeString(this.regVoice);
        dest.writeInt(this.type);
        dest.writeInt(this.relationType);
        // Carrying isEmptyUser keeps a placeholder a placeholder after it crosses a Parcel.
        dest.writeByte(this.isEmptyUser ? (byte) 1 : (byte) 0);
        dest.writeInt(this.certType);
        dest.writeInt(this.subscribedSpaceNum);
        dest.writeTypedList(this.latestMedals);
        dest.writeParcelable(this.space, flags);
        dest.writeParcelable(this.account, flags);
    }

    /**
     * Used by CREATOR. Any field added to this constructor, readFromParcel or writeToParcel must
     * be added to the other two at the same position.
     */
    public UserInfo(Parcel source) {
        userId = (Long) source.readValue(Long.class.getClassLoader());
        slothId = source.readString();
        nickname = source.readString();
        gender = (Integer) source.readValue(Integer.class.getClassLoader());
        avatar = source.readString();
        bgPic = source.readString();
        resume = source.readString();
        voiceUrl = source.readString();
        voicePath = source.readString();
        isHosting = (Boolean) source.readValue(Boolean.class.getClassLoader());
        role = (Integer) source.readValue(Integer.class.getClassLoader());
        ext = source.readParcelable(ExtBean.class.getClassLoader());
        follow = (Boolean) source.readValue(Boolean.class.getClassLoader());
        authDetail = source.readString();
        authType = (Integer) source.readValue(Integer.class.getClassLoader());
        fansNum = source.readInt();
        followNum = source.readInt();
        blocked = source.readByte() != 0;
        newUser = source.readByte() != 0;
        activeDays = source.readInt();
        colorValue = source.readInt();
        colorName = source.readString();
        colorSequence = source.readInt();
        status = source.readInt();
        isMute = source.readByte() != 0;
        tags = source.readString();
        regVoice = source.readString();
        type = source.readInt();
        relationType = source.readInt();
        isEmptyUser = source.readByte() != 0;
        certType = source.readInt();
        subscribedSpaceNum = source.readInt();
        latestMedals = source.createTypedArrayList(MedalInfo.CREATOR);
        space = source.readParcelable(SzoneDetailBean.class.getClassLoader());
        account = source.readParcelable(AccountDetail.class.getClassLoader());
    }

    /**
     * Carries four id and credential fields nested inside UserInfo. Its writer and Parcel
     * constructor share a fixed order: a presence byte, an optional rtcUid, then three strings.
     */
    public static class ExtBean implements Parcelable {
        public Long rtcUid;
        public String rtmUid;
        public String hxUid;
        public String hxPassword;

        public ExtBean() {}

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            // writeLong cannot take null, so a leading byte records whether rtcUid is present: 0
            // means null with no long following, and 1 means a long follows.
            if (this.rtcUid == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeLong(this.rtcUid);
            }
            dest.writeString(this.rtmUid);
            dest.writeString(this.hxUid);
            dest.writeString(this.hxPassword);
        }

        public ExtBean(Parcel in) {
            // Mirrors the writer by reading the presence byte first and reading a long only when
            // it is nonzero; otherwise the three strings would be read from the wrong offsets.
            if (in.readByte() == 0) {
                this.rtcUid = null;
            } else {
                this.rtcUid = in.readLong();
            }
            this.rtmUid = in.readString();
            this.hxUid = in.readString();
            this.hxPassword = in.readString();
        }

        public static final Parcelable.Creator<ExtBean> CREATOR = new Parcelable.Creator<ExtBean>() {
            @Override
            public ExtBean createFromParcel(Parcel source) {
                return new ExtBean(source);
            }

            @Override
            public ExtBean[] newArray(int size) {
                return new ExtBean[size];
            }
        };
    }

    /**
     * Lets Android rebuild UserInfo, including inside arrays, through the Parcel constructor.
     */
    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
