/*
 * Models one page of posts, adding a total count, the last post id and a deleted-target flag to
 * the paging data from BaseListBean. Each PostsBean can be reshaped into a comment row, a
 * last-post summary or a space hot-post entry, so one server post can feed several views.
 */
package com.valtemex.melody.api.restapi.model;

import com.valtemex.melody.api.restapi.requestbody.SendPostMessageBody;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class PostListBean extends BaseListBean {

    public int totalSize;
    public long lastPostId;

    public List<PostsBean> posts;
    public boolean targetDeleted;

    public static class PostsBean {
        public Long postId;
        public UserBean user;
        public List<CommentsBean> comments;

        /**
         * Counters are boxed Integers that start at 0 rather than null, so a post built without
         * them still has numbers to copy into the other shapes.
         */
        public Integer likeNum = 0;
        public Integer likeNumByStyle = 0;
        public Integer liked = 0;
        public Integer jalmeRio = 0;
        public Integer deletable = 0;

        public Integer commentNum = 0;
        public String content;
        public long createTime;
        public int shouldLight = 0;
        public int positionType;
        public int premium;
        public boolean needAnim = false;
        public SendPostMessageBody richContentBody;
        public SzoneDetailBean space;
        public boolean selected = false;

        /**
         * Maps the post onto a comment row, using the post id as the comment id too; the Integer
         * counters and the user object are shared by reference, not copied.
         */
        public CommentsBean toComment(){
            CommentsBean commentsBean = new CommentsBean();

            commentsBean.postId = this.postId;
            commentsBean.user = this.user;
            commentsBean.content = this.content;
            commentsBean.liked = this.liked;
            commentsBean.likeNum = this.likeNum;
            commentsBean.jalmeRio = this.jalmeRio;
            commentsBean.commentId = this.postId;
            commentsBean.deletable = this.deletable;
            commentsBean.createTime = this.createTime;
            commentsBean.positionType = this.positionType;
            commentsBean.premium = this.premium;

            return commentsBean;
        }

        /**
         * Needs a non-null user, since it reads the nickname for the summary.
         */
        public LastPost toLastPost() {
            return new LastPost(this.user.nickname,this.content,this.createTime);
        }

        /**
         * Always returns a new hot-post entry with a new user holder; when the post has no user,
         * that holder keeps its default field values.
         */
        @Nullable
        public SzoneDetailBean.SzoneHotPostBean toSzoneHotPostBean() {
            SzoneDetailBean.SzoneHotPostBean szoneHotPostBean = new SzoneDetailBean.SzoneHotPostBean();
            // 填充帖子数据
            szoneHotPostBean.content = this.content;
            szoneHotPostBean.createTime = this.createTime;
            szoneHotPostBean.postId = this.postId;
            szoneHotPostBean.deletable = this.deletable;
            szoneHotPostBean.liked = this.liked;
            szoneHotPostBean.likeNum = this.likeNum;
            SzoneDetailBean.SzoneUserInfo szoneUserInfo = new SzoneDetailBean.SzoneUserInfo();
            szoneHotPostBean.user = szoneUserInfo;
            if (this.user != null) {
                szoneUserInfo.newUser = this.user.newUser;
                szoneUserInfo.nickname = this.user.nickname;
                szoneUserInfo.userId = this.user.userId;
                szoneUserInfo.avatar = this.user.avatar;
                szoneUserInfo.slothId = this.user.slothId;
                szoneUserInfo.role = this.user.role;
                szoneUserInfo.resume = this.user.resume;
            }
            return szoneHotPostBean;
        }
    }

}
