/*
 * Holds QR codes for four channels, each kept both as a plain string and as Base64 image data. The
 * getters return the plain strings unchanged, while the to*Bitmap methods decode the matching
 * Base64 field into a Bitmap.
 */
package com.valtemex.melody.api.restapi.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * 二维码
 */
public class QrCodeBean {
    public String qqQrCode;
    public String weiboQrCode;
    public String wxQrCode;
    public String momentsQrCode;
    public String qqQrCodeBase64;
    public String weiboQrCodeBase64;
    public String wxQrCodeBase64;
    public String momentsQrCodeBase64;

    public String getMomentsBitmap() {
        return this.momentsQrCode;
    }

    public String getQQQrCodeBitmap() {
        return qqQrCode;
    }

    public String getWeiboBitmap() {
        return weiboQrCode;
    }

    public String getWxQrCodeBitmap() {
        return wxQrCode;
    }

    /**
     * Decodes the moments Base64 data to bytes and then to a Bitmap; a null or malformed string
     * throws inside the try, is printed and yields null, and BitmapFactory also returns null when
     * the bytes are not an image.
     */
    public Bitmap toMomentBitmap() {
        try {
            byte[] decode = Base64.decode(this.momentsQrCodeBase64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decode, 0, decode.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same decode steps as toMomentBitmap, applied to the QQ Base64 field.
     */
    public Bitmap toQQQrCodeBitmap() {
        try {
            byte[] decode = Base64.decode(this.qqQrCodeBase64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decode, 0, decode.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same decode steps, applied to the Weibo Base64 field.
     */
    public Bitmap toWeiboQrCodeBitmap() {
        try {
            byte[] decode = Base64.decode(this.weiboQrCodeBase64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decode, 0, decode.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same decode steps, applied to the wx Base64 field.
     */
    public Bitmap toWxQrCodeBitmap() {
        try {
            byte[] decode = Base64.decode(this.wxQrCodeBase64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decode, 0, decode.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
