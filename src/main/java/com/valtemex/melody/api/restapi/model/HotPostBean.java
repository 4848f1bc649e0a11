/*
 * One hot post, with counts, timestamps and author. Every numeric field is boxed and may be null.
 */
package com.valtemex.melody.api.restapi.model;

public class HotPostBean {

    public Long postId;
    public String content;
    public Integer commentNum;
    public Integer likeNum;
    public Integer totalLikeNum;
    public Long createTime;
    public Integer deletable;

    public UserBean user;
    public Integer liked;// 0:还未喜欢 1:已点喜欢
}
