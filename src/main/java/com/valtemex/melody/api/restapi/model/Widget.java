/*
 * Data holder for a widget entry, with clickNum starting at 0 and count at 1 unless set otherwise.
 */
package com.valtemex.melody.api.restapi.model;

public class Widget {

    public int id;
    public String image;
    public String animation;
    public String audio;
    public long clickNum = 0;
    public int type;
    public String text;
    public int count = 1;
}
