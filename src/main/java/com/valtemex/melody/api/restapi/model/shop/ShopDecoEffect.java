/*
 * Effect settings for a decoration item: images, like, unlike and click animations, a main color,
 * width bounds, count, text, url and audio. ShopDecoItem copies different subsets of these into
 * its setting beans.
 */
package com.valtemex.melody.api.restapi.model.shop;

public class ShopDecoEffect {


    public String clickAnimation;
    public int count;
    public String image;
    public String likeAnimation;
    public String likeImage;
    public int mainColor;
    public int maxWidth;
    public int minWidth;
    public String text;
    public String unlikeAnimation;
    public String unlikeImage;
    public String url;
    public String audio;

    @Override
    public String toString() {
        // The text, audio and image-free fields aside, this lists the effect's fields, but text
        // and audio themselves are not included in the string.
        return "ShopDecoEffect{" +
                "clickAnimation='" + clickAnimation + '\'' +
                ", count=" + count +
                ", image='" + image + '\'' +
                ", likeAnimation='" + likeAnimation + '\'' +
                ", likeImage='" + likeImage + '\'' +
                ", mainColor=" + mainColor +
                ", maxWidth=" + maxWidth +
                ", minWidth=" + minWidth +
                ", unlikeAnimation='" + unlikeAnimation + '\'' +
                ", unlikeImage='" + unlikeImage + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
