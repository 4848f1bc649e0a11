package com.valtemex.melody.api.restapi.model;

/**
 * An avatar to choose from. isSelected is local state of the chooser and starts false.
 */
public class AvatarBean {
    public String fileUrl;
    public boolean isSelected;
}
