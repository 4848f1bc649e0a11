/*
 * Pairs a space id and a post id with a createTime. toString prints all three fields.
 */
package com.valtemex.melody.api.restapi.model;

public class TimingMessageBean {

    public long spaceId;
    public long postId;
    public long createTime;

    @Override
    public String toString() {
        return "TimingMessageBean{" +
            "spaceId=" + spaceId +
            ", postId=" + postId +
            ", createTime=" + createTime +
            '}';
    }
}
