package com.valtemex.melody.api.restapi.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.util.List;

/**
 * The colour a user got from the test: colorValue is an ARGB int, colorUserSeq the user's rank
 * among holders of that colour, and keywords the words shown with it (three are expected).
 * qrCode is a Base64 encoded image of the share QR code.
 */
public class ColorDetailBean {
    public int colorValue;
    public String colorName;
    public long colorUserSeq;
    public String colorDescription;
    public List<String> keywords;
    public String keywordsDescription;
    public List<RelatedColor> attractingColors;
    public List<RelatedColor> repellingColors;
    public String qrCode;

    /**
     * Decodes qrCode into a bitmap. Returns null when qrCode is missing or not a decodable image.
     */
    public Bitmap toQrCode() {
        try {
            byte[] decode = Base64.decode(this.qrCode, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decode, 0, decode.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A colour that goes well (attracting) or badly (repelling) with the user's colour.
     */
    public static class RelatedColor {
        public int colorValue;
        public String colorName;
    }
}
