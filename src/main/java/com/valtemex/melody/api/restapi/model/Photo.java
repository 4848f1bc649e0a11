/*
 * Represents one picked or posted image or video as it moves between the picture selector's
 * LocalMedia, a post's media entry and Android Parcels. The two toPhoto factories build a Photo
 * from either source, and toLocalMedia turns it back into a selector item. writeToParcel pairs
 * with both the Parcel constructor and readFromParcel, which read the same fields in the same
 * order. Upload results are stored back on the same object through uploadUrl.
 */
package com.valtemex.melody.api.restapi.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.valtemex.melody.api.restapi.requestbody.SendPostMessageBody;

public class Photo implements Parcelable {
    private static final String TAG = "Photo";

    public String name;
    public Uri uri;
    public String uriPath;
    public String path;
    public String type;
    public int width;
    public int height;
    public int orientation;
    public long size;
    public long duration;
    public long time;
    public boolean selected;
    public String uploadUrl;
    public long originSize;
    public String uploadOriginUrl;
    public boolean isEmpty = false;
    public int index; // 在某个list中记录位置
    public boolean selectedOriginal;
    public boolean isFromServer = false;


    /**
     * Builds a photo from local media metadata; both selection flags start cleared, while uriPath,
     * uploadUrl and index keep their defaults.
     */
    public Photo(String name, Uri uri, String path, long time, int width, int height, int orientation, long size, long duration, String type) {
        this.name = name;
        this.uri = uri;
        this.path = path;
        this.time = time;
        this.width = width;
        this.height = height;
        this.orientation = orientation;
        this.type = type;
        this.size = size;
        this.duration = duration;
        selected = false;
        selectedOriginal = false;
    }

    public Photo() {

    }
    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    /**
     * Refills an existing instance from a Parcel, reading in exactly the order writeToParcel
     * writes, the same sequence the Parcel constructor uses.
     */
    public void readFromParcel(Parcel in) {
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.name = in.readString();
        this.path = in.readString();
        this.type = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.orientation = in.readInt();
        this.size = in.readLong();
        this.duration = in.readLong();
        this.time = in.readLong();
        this.selected = in.readByte() != 0;
        this.selectedOriginal = in.readByte() != 0;
        this.uploadUrl = in.readString();
        this.index = in.readInt();
    }

    @Override
    public String toString() {
        return "Photo{" +
                "uri='" + uri + '\'' +
                ", uriPath='" + uriPath + '\'' +
                ", name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", type='" + type + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", orientation=" + orientation +
                ", size=" + size +
                ", duration=" + duration +
                ", time=" + time +
                ", selected=" + selected +
                ", selectedOriginal=" + selectedOriginal +
                ", uploadUrl='" + uploadUrl + '\'' +
                ", index=" + index +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each boolean is written as one byte, 1 for true and 0 for false, and any non-zero byte reads
     * back as true; only the fields listed here are carried through a Parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.uri, flags);
        dest.writeString(this.name);
        dest.writeString(this.path);
        dest.writeString(this.type);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.orientation);
        dest.writeLong(this.size);
        dest.writeLong(this.duration);
        dest.writeLong(this.time);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.selectedOriginal ? (byte) 1 : (byte) 0);
        dest.writeString(this.uploadUrl);
        dest.writeInt(this.index);
    }

    /**
     * Reads the Parcel in writeToParcel's order; CREATOR calls this to rebuild a photo.
     */
    public Photo(Parcel in) {
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.name = in.readString();
        this.path = in.readString();
        this.type = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.orientation = in.readInt();
        this.size = in.readLong();
        this.duration = in.readLong();
        this.time = in.readLong();
        this.selected = in.readByte() != 0;
        this.selectedOriginal = in.readByte() != 0;
        this.uploadUrl = in.readString();
        this.index = in.readInt();
    }

    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel source) {
            return new Photo(source);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    /**
     * Converts a selector item: its path string is both parsed into uri and kept unparsed in
     * uriPath, the real file path goes into path, the mime type into type, and the item's position
     * becomes index.
     */
    public static Photo toPhoto(LocalMedia pictureSelectorMedia) {
        Photo photo = new Photo();
        photo.uri = Uri.parse(pictureSelectorMedia.getPath());
        photo.uriPath = pictureSelectorMedia.getPath();
        photo.height = pictureSelectorMedia.getHeight();
        photo.width = pictureSelectorMedia.getWidth();
        photo.selected = pictureSelectorMedia.isChecked();
        photo.duration = pictureSelectorMedia.getDuration();
        photo.index = pictureSelectorMedia.position;
        photo.name = pictureSelectorMedia.getFileName();
        photo.path = pictureSelectorMedia.getRealPath();
        photo.type = pictureSelectorMedia.getMimeType();
        return photo;
    }

    /**
     * Builds a selector item from uriPath, name, type, path and the selection flag; size,
     * dimensions and duration are not copied back.
     */
    public LocalMedia toLocalMedia() {
        LocalMedia pictureSelectorMedia = new LocalMedia();
        pictureSelectorMedia.setPath(this.uriPath);
        pictureSelectorMedia.setFileName(this.name);
        pictureSelectorMedia.setMimeType(this.type);
        pictureSelectorMedia.setRealPath(this.path);
        pictureSelectorMedia.setChecked(this.selected);
        return pictureSelectorMedia;
    }

    /**
     * Rebuilds a photo from an already posted media entry: uri points at the thumbnail when one
     * exists, else at the full url, so thumb null and url x gives uri x. The full url fills both
     * uploadUrl and path, the photo counts as selected, and type becomes the literal "video" or
     * "image" according to the entry's isVideo.
     */
    public static Photo toPhoto(SendPostMessageBody.MediaBean mediaBean) {
        Photo photo = new Photo();
        String uploadUrl = mediaBean.thumb;
        photo.uri = uploadUrl != null ? Uri.parse(uploadUrl) : Uri.parse(mediaBean.url);
        photo.uploadUrl = mediaBean.url;
        photo.height = mediaBean.height;
        photo.width = mediaBean.width;
        photo.selected = true;
        photo.duration = mediaBean.duration;
        photo.index = mediaBean.pos;
        photo.type = mediaBean.isVideo() ? "video" : "image";
        photo.path = mediaBean.url;
        return photo;
    }

    /**
     * A null type counts as not video; otherwise the picture selector's PictureMimeType decides
     * from the type string.
     */
    public boolean isVideo(){
        if(type == null) return false;
        return PictureMimeType.isHasVideo(type);
    }
}
