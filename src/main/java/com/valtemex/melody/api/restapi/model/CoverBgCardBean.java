/*
 * Holds one cover background card, with ownership and level flags.
 */
package com.valtemex.melody.api.restapi.model;

public class CoverBgCardBean {
    public String image;
    public long id;

    public boolean owned;
    public boolean timeLimited;
    public int vopLevel;
    public boolean isChoosed;
}
