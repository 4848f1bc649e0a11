/*
 * Image dimensions and URL, with a readable toString.
 */
package com.valtemex.melody.api.restapi.model;

public class ImageBean {
    public int height;
    public int width;
    public String url;


    /**
     * For example, height 100, width 200 and url "a" give ImageBean{height=100, width=200,
     * url='a'}.
     */
    @Override
    public String toString() {
        return "ImageBean{" +
                "height=" + height +
                ", width=" + width +
                ", url='" + url + '\'' +
                '}';
    }
}
