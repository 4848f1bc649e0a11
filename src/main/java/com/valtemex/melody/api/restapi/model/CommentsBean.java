/*
 * Holds one comment as a multi-type item, with its author, reply target, like state, rich content
 * and local display state.
 */
package com.valtemex.melody.api.restapi.model;

import com.valtemex.melody.api.restapi.requestbody.SendPostMessageBody;
import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity;

public class CommentsBean extends MultiItemEntity {
    /**
     * commentId and postId are boxed and can be null, unlike the primitive ids beside them.
     */
    public Long commentId;
    public String content;
    public long createTime;
    public int deletable;
    public int likeNum;
    public long rootCommentId;
    public UserBean user;
    public long replyTo;
    public long replyToUserId;
    public String replyToNickName;
    public int positionType;
    public int premium;
    public Long postId;
    public int liked;
    public SendPostMessageBody richContentBody;

     /**
      * These flags start at 0 or false.
      */
     public int jalmeRio = 0;

     public boolean expanded = false;  //是否子评已展开

     public boolean needAnim = false;

     public int likeNumByStyle;

    /**
     * 是否需要生效
     */
    public int shouldLight = 0;

    public boolean canLike;
}
