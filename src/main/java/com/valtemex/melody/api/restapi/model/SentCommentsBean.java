/*
 * Holds a comment or post that the current user has just sent, and turns it into the display
 * models CommentsBean or PostListBean.PostsBean. Both converters take the author's name and avatar
 * from the alias when one is set, and from the signed-in account otherwise. The user id and avatar
 * frame come from the account in both cases. The creation time is the local clock, and the result
 * is marked deletable.
 */
package com.valtemex.melody.api.restapi.model;

import com.valtemex.melody.account.AccountManager;

public class SentCommentsBean {
    public String content;

    public Long postId;
    public Long commentId;
    public long replyToUserId;
    public long replyTo;
    public String replyToNickname;
    public long rootCommentId;

    public Long spaceId;

    /**
     * These defaults describe a top-level comment: no reply target, zero ids and an empty nickname
     * rather than null.
     */
    public SentCommentsBean(){
        this.replyToNickname = "";
        this.replyToUserId = 0;
        this.replyTo = 0;
        this.rootCommentId = 0;
    }

    /**
     * commentId is copied as it is, so it stays null unless a caller sets it first.
     */
    public CommentsBean toComments(Alias alias){
        CommentsBean comment = new CommentsBean();
        comment.commentId = this.commentId;

        comment.user = new UserBean();
        if(alias != null && alias.isSetAlias()){
            comment.user.nickname = alias.getName();
            comment.user.avatar = alias.getAvatar();
        } else {
            comment.user.nickname = AccountManager.INSTANCE.getCurrentUserInfo().nickname;
            comment.user.avatar = AccountManager.INSTANCE.getCurrentUserInfo().avatar;
        }
        // The account's id is used even when an alias supplies the name and avatar.
        comment.user.userId = AccountManager.INSTANCE.getCurrentUserInfo().userId;
        // The frame is copied only when the account has one; otherwise the UserBean default is
        // kept.
        if (AccountManager.INSTANCE.getCurrentUserInfo().avatarFrame != null)
            comment.user.avatarFrame = AccountManager.INSTANCE.getCurrentUserInfo().avatarFrame.image;

        comment.deletable = 1;
        comment.content = this.content;
        comment.createTime = System.currentTimeMillis();

        comment.replyToNickName = replyToNickname;
        comment.replyToUserId = replyToUserId;
        comment.replyTo = replyTo;
        comment.rootCommentId = rootCommentId;

        return comment;
    }

    public PostListBean.PostsBean toPost(Alias alias){
        PostListBean.PostsBean post = new PostListBean.PostsBean();
        post.user = new UserBean();
        if(alias != null && alias.isSetAlias()){
            post.user.nickname = alias.getName();
            post.user.avatar = alias.getAvatar();
        } else {
            post.user.nickname = AccountManager.INSTANCE.getCurrentUserInfo().nickname;
            post.user.avatar = AccountManager.INSTANCE.getCurrentUserInfo().avatar;
        }
        post.user.userId = AccountManager.INSTANCE.getCurrentUserInfo().userId;
        if (AccountManager.INSTANCE.getCurrentUserInfo().avatarFrame != null)
            post.user.avatarFrame = AccountManager.INSTANCE.getCurrentUserInfo().avatarFrame.image;

        // The reply fields are not carried onto the post; it gets only the id, text, author and
        // time.
        post.postId = this.postId;
        post.createTime = System.currentTimeMillis();
        post.deletable = 1;
        post.content = this.content;
        post.deletable = 1;
        return post;
    }
}
