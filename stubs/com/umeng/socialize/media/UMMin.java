// Stand-in for Umeng share (com.umeng.socialize.media, not served here): a WeChat mini program to share, with
// its fallback web page URL, page path and program id.
package com.umeng.socialize.media;

public class UMMin extends BaseMediaObject {
    private final String url;
    private String path;
    private String userName;

    public UMMin(String url) {
        this.url = url;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
