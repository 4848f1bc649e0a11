package com.valtemex.melody.api.restapi.model;

/**
 * One bonus task: type 1 is watching an ad, type 2 inviting a friend. unitAiPoints is what one
 * completion earns; finished is true once no more tries are left.
 */
public class BonusTaskBean {
    public int type;
    public String name;
    public String description;
    public String jumpText;
    public boolean finished;
    public int unitAiPoints;
}
