package com.valtemex.melody.api.restapi.model;

import java.util.List;

/**
 * One page of gifs of a gif group.
 */
public class GifGroupInfoBean {
    public List<GifInfo> gifs;

    public static class GifInfo {
        public String url;
    }
}
