/*
 * Holds store and home-banner badge texts with their version numbers.
 */
package com.valtemex.melody.api.restapi.model;

public class BizConfigBean {
    public String storeBadge;
    public int storeVersion;


    public int homeBannerVersion;
    public String homeBannerBadge;
}
